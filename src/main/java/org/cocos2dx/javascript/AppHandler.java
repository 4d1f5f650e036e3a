/*
 * AppHandler is bound to the main looper, so it carries out the messages AppHelper queues one at a
 * time, in arrival order, on the UI thread, where dialogs, activity starts and media objects are
 * set up. handleMessage casts msg.obj to the message class for each case and logs any exception
 * instead of letting it escape. Sockets, uploads, downloads and socket writes start threads of
 * their own, because Android refuses network use on the main thread. mSockets is shared between
 * the main thread and those socket threads.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxHandler;

import pay.PayService;

/**
 * Carries out the messages that AppHelper's senders queue, one case per msg.what. Network work runs
 * on a thread of its own; results go back through AppHelper's do*Callback methods.
 */
public class AppHandler extends Handler
{
	private IWXAPI						mWXAPI;
	/**
	 * The recorder of the current recording. StartRecord sets it, StopRecord stops, releases and
	 * clears it, and it is null while nothing records.
	 */
	private MediaRecorder				mRecorder;
	/**
	 * Open sockets keyed by the script's connection id. The map is concurrent because connect
	 * threads put into it while the main thread reads and removes.
	 */
	private final Map<Integer, Socket>	mSockets	= new ConcurrentHashMap<Integer, Socket>();

	public AppHandler()
	{
		// Binding to the main looper makes handleMessage run on the UI thread, whichever thread
		// queued the message.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg)
	{
		// The gallery and camera cases cast this to Activity, so it must be the running activity.
		final Context context = AppHelper.mpContext;
		try
		{
			switch (msg.what)
			{
				case AppHelper.PayProduct:
				{
					AppHelper.PayMessage pm = (AppHelper.PayMessage) msg.obj;
					boolean paid = PayService.pay(pm.productid, pm.orderid, pm.tokenid, pm.paytype);
					// An empty product id tells the script the payment failed. The order id goes
					// back either way.
					AppHelper.doPayCallback(paid ? pm.productid : "", pm.orderid);
					break;
				}
				case AppHelper.Dialog:
				{
					Cocos2dxHandler.DialogMessage dm = (Cocos2dxHandler.DialogMessage) msg.obj;
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Only OK maps to "ok". Cancel, the only other button, maps to
							// "cancel".
							AppHelper.doDialogCallback(which == DialogInterface.BUTTON_POSITIVE ? "ok" : "cancel");
						}
					};
					// The dialog is not cancelable, so it closes only through a button and the
					// script always gets a callback.
					AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(dm.title).setMessage(dm.message).setCancelable(false);
					builder.setPositiveButton(android.R.string.ok, listener);
					// type 0 is a notice with OK alone; any other type also offers Cancel.
					if (msg.arg1 != 0)
						builder.setNegativeButton(android.R.string.cancel, listener);
					builder.show();
					break;
				}
				case AppHelper.SMS:
				{
					AppHelper.SMSMessage sm = (AppHelper.SMSMessage) msg.obj;
					// The number becomes an smsto: URI, so 10086 gives smsto:10086. The messaging
					// app reads the text from the sms_body extra.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sm.number));
					intent.putExtra("sms_body", sm.message);
					context.startActivity(intent);
					break;
				}
				case AppHelper.CopyString:
					((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", (String) msg.obj));
					break;
				case AppHelper.OpenAPK:
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File((String) msg.obj)), "application/vnd.android.package-archive");
					context.startActivity(intent);
					break;
				}
				case AppHelper.SavePic:
				{
					ContentValues values = new ContentValues();
					// The new MediaStore row is named after the file, so "/a/picture.png" appears
					// as picture.png. insert returns the URI whose stream then receives the file's
					// bytes.
					values.put(MediaStore.Images.Media.DISPLAY_NAME, new File((String) msg.obj).getName());
					OutputStream out = context.getContentResolver().openOutputStream(context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
					Files.copy(Paths.get((String) msg.obj), out);
					out.close();
					break;
				}
				case AppHelper.CopyFile:
				{
					AppHelper.CopyFileMessage cm = (AppHelper.CopyFileMessage) msg.obj;
					// REPLACE_EXISTING overwrites a file already at the target. Without it
					// Files.copy would throw, and the case would only be logged.
					Files.copy(Paths.get(cm.sourcePath), Paths.get(cm.toPath), StandardCopyOption.REPLACE_EXISTING);
					break;
				}
				case AppHelper.PlaySound:
				{
					AppHelper.PlaySoundMessage sm = (AppHelper.PlaySoundMessage) msg.obj;
					MediaPlayer player = new MediaPlayer();
					// An empty assets string means path is a file on disk. Any other value means
					// path names an asset, read through a descriptor with that entry's offset and
					// length.
					if (TextUtils.isEmpty(sm.assets))
						player.setDataSource(sm.path);
					else
					{
						AssetFileDescriptor afd = context.getAssets().openFd(sm.path);
						player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
					}
					// Nothing else holds the player, so it releases itself when playback ends.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							mp.release();
						}
					});
					// prepare is synchronous, so start can follow at once.
					player.prepare();
					player.start();
					break;
				}
				case AppHelper.OpenGallery:
					((Activity) context).startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), AppHelper.PHOTO_REQUEST_GALLERY);
					break;
				case AppHelper.OpenCamera:
					((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), AppHelper.PHOTO_REQUEST_CAMERA);
					break;
				case AppHelper.StartRecord:
					// The setters run in the order MediaRecorder requires: source, format,
					// encoder, output file, then prepare and start. The path in msg.obj receives
					// AMR narrow-band audio.
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mRecorder.setOutputFile((String) msg.obj);
					mRecorder.prepare();
					mRecorder.start();
					break;
				case AppHelper.StopRecord:
				{
					// Stopping with no recording reports "fail" with the same path, so a second
					// stop after a successful one gets "fail".
					String result = mRecorder == null ? "fail" : "success";
					if (mRecorder != null)
					{
						mRecorder.stop();
						mRecorder.release();
						mRecorder = null;
					}
					AppHelper.doRecordCallback((String) msg.obj, result);
					break;
				}
				case AppHelper.SOCKET_CONNECT:
					connect((AppHelper.ConnectMessage) msg.obj);
					break;
				case AppHelper.SOCKET_SEND:
				{
					final AppHelper.SendMessage sm = (AppHelper.SendMessage) msg.obj;
					// The socket is looked up on the main thread and written on a new one, since a
					// write may block. A failed write is only logged and sends no callback.
					final Socket socket = mSockets.get(sm.id);
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								socket.getOutputStream().write(sm.data.getBytes(StandardCharsets.UTF_8));
							}
							catch (Exception e)
							{
								Log.e("AppHandler", "socket send", e);
							}
						}
					}).start();
					break;
				}
				case AppHelper.SOCKET_CLOSE:
					// The reading thread then ends and reports the close.
					mSockets.remove(((AppHelper.CloseMessage) msg.obj).id).close();
					break;
				case AppHelper.UploadFile:
				{
					// The upload address comes from the manifest meta-data UPLOAD_URL and is read
					// anew for each upload.
					String url = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UPLOAD_URL");
					upload(url, (AppHelper.UploadMessage) msg.obj);
					break;
				}
				case AppHelper.DownloadFile:
					download((AppHelper.DownloadMessage) msg.obj);
					break;
				case AppHelper.WXShareUrl:
					// Web page shares go to the timeline scene and invites to a single chat
					// (session scene). Both build the same card through shareWebpage.
					shareWebpage((AppHelper.WXShareMessage) msg.obj, SendMessageToWX.Req.WXSceneTimeline);
					break;
				case AppHelper.WXInvite:
					shareWebpage((AppHelper.WXShareMessage) msg.obj, SendMessageToWX.Req.WXSceneSession);
					break;
				case AppHelper.WXShareImg:
				{
					// title carries the image path and content the scene.
					AppHelper.WXShareMessage wm = (AppHelper.WXShareMessage) msg.obj;
					WXImageObject image = new WXImageObject();
					image.setImagePath(wm.title);
					// The scene is parsed from text. A content that is not a number throws here,
					// and the share is only logged.
					sendToWX(new WXMediaMessage(image), Integer.parseInt(wm.content));
					break;
				}
				case AppHelper.WxShareMiniProgram:
				{
					AppHelper.ShareMiniProgramMessage sm = (AppHelper.ShareMiniProgramMessage) msg.obj;
					WXMiniProgramObject program = new WXMiniProgramObject();
					// WeChat requires a page for clients too old for mini programs; its home page offers the update.
					program.webpageUrl = "https://weixin.qq.com";
					program.userName = sm.appid;
					program.path = sm.path;
					program.miniprogramType = Integer.parseInt(sm.miniprogramType);
					WXMediaMessage media = new WXMediaMessage(program);
					media.title = sm.title;
					media.description = sm.desc;
					setThumb(media, sm.logo);
					sendToWX(media, SendMessageToWX.Req.WXSceneSession);
					break;
				}
				case AppHelper.LaunchMiniProgram:
				{
					AppHelper.LaunchMiniProgramMessage lm = (AppHelper.LaunchMiniProgramMessage) msg.obj;
					WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
					req.userName = lm.appid;
					req.path = lm.path;
					req.miniprogramType = Integer.parseInt(lm.miniprogramType);
					sendReq(req);
					break;
				}
				case AppHelper.OpenCustomerService:
				{
					AppHelper.OpenCustomerServiceMessage om = (AppHelper.OpenCustomerServiceMessage) msg.obj;
					WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
					req.corpId = om.corpId;
					req.url = om.url;
					sendReq(req);
					break;
				}
				case AppHelper.Login3rd:
				{
					SendAuth.Req req = new SendAuth.Req();
					// snsapi_userinfo asks for the user's profile grant. state carries the login
					// channel.
					req.scope = "snsapi_userinfo";
					req.state = ((AppHelper.LoginMessage) msg.obj).channel;
					sendReq(req);
					break;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure in a case ends here, so the script gets no callback unless the case sent
			// one before it threw.
			Log.e("AppHandler", "message " + msg.what, e);
		}
	}

	private void shareWebpage(AppHelper.WXShareMessage wm, int scene)
	{
		// The url becomes the shared link, title and content become the card's title and
		// description, and logo becomes the thumbnail when that file exists.
		WXMediaMessage media = new WXMediaMessage(new WXWebpageObject(wm.url));
		media.title = wm.title;
		media.description = wm.content;
		setThumb(media, wm.logo);
		sendToWX(media, scene);
	}

	private static void setThumb(WXMediaMessage media, String logo)
	{
		// A null or missing logo path leaves the card without a thumbnail instead of failing the
		// share.
		if (logo != null && new File(logo).exists())
			media.setThumbImage(BitmapFactory.decodeFile(logo));
	}

	private void sendToWX(WXMediaMessage media, int scene)
	{
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = media;
		req.scene = scene;
		sendReq(req);
	}

	// init creates this handler before it reads sWXAppID, so the API is made on first use.
	private void sendReq(BaseReq req)
	{
		if (mWXAPI == null)
		{
			mWXAPI = WXAPIFactory.createWXAPI(AppHelper.mpContext, AppHelper.sWXAppID, false);
			mWXAPI.registerApp(AppHelper.sWXAppID);
		}
		mWXAPI.sendReq(req);
	}

	private void connect(final AppHelper.ConnectMessage cm)
	{
		// The callbacks take the id as text, so id 7 reaches the script as "7".
		final String id = String.valueOf(cm.id);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Socket socket;
				try
				{
					// The blocking connect runs on this thread. A refused or failing connect
					// reports "fail" and stores nothing.
					socket = new Socket(cm.ip, cm.port);
				}
				catch (Exception e)
				{
					AppHelper.doSocketConnectCallback("fail", id);
					return;
				}
				// The socket is stored before "success" is reported, so a send the script issues
				// after hearing success finds it.
				mSockets.put(cm.id, socket);
				AppHelper.doSocketConnectCallback("success", id);
				String result = "success";
				try
				{
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[4096];
					// Each read of up to 4096 bytes is decoded as UTF-8 and passed on as one
					// message. read returns -1 when the peer closes, which ends the loop with
					// "success".
					for (int n; (n = in.read(buffer)) > 0;)
						AppHelper.doSocketReciveCallback(new String(buffer, 0, n, StandardCharsets.UTF_8), id);
					socket.close();
				}
				catch (Exception e)
				{
					// close(id) ends the read with an exception on a closed socket; anything else is a failure.
					if (!socket.isClosed())
						result = "fail";
				}
				// Every connection that got this far ends with exactly one close callback, whether
				// the peer, close(id) or an error ended it.
				AppHelper.doSocketCloseCallback(result, id);
			}
		}).start();
	}

	private static void upload(final String url, final AppHelper.UploadMessage um)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String result = "fail";
				try
				{
					// The boundary is "----" followed by the current milliseconds. Each part opens
					// with "--" plus the boundary, and the body ends with the boundary followed by
					// "--".
					String boundary = "----" + System.currentTimeMillis();
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					// The first part is the token as a plain form field.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + um.token + "\r\n").getBytes(StandardCharsets.UTF_8));
					// The second part is the file under the field name um.field, with the path's
					// last segment as filename. For example, field "replay" and file
					// ".../replay.dat" give name="replay"; filename="replay.dat".
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + um.field + "\"; filename=\"" + new File(um.file).getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					// The file's raw bytes are copied unchanged, so any CR, LF or dash inside them
					// is sent as is.
					Files.copy(Paths.get(um.file), out);
					out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
					out.close();
					// Only an HTTP 200 replaces "fail", and then the server's reply body goes to
					// the script as it came.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
						result = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
					connection.disconnect();
				}
				catch (Exception e)
				{
					Log.e("AppHandler", "upload", e);
				}
				// The script hears back once per upload, with the local path so it can match the
				// reply to its request.
				AppHelper.doUploadCallback(um.file, result);
			}
		}).start();
	}

	private static void download(final AppHelper.DownloadMessage dm)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String result = "fail";
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(dm.url).openConnection();
					// Any status other than 200 skips the copy and leaves the result at "fail".
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						// getContentLengthLong gives -1 when the server sends no length, and the
						// total > 0 check below then skips every progress report.
						long total = connection.getContentLengthLong();
						long done = 0;
						// Starting at -1 makes the first chunk always report, even when it rounds
						// down to 0.
						int percent = -1;
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(dm.local);
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0;)
						{
							out.write(buffer, 0, n);
							done += n;
							// A report goes out only when the whole percent changes. For example,
							// after 8192 of 100000 bytes, 8192*100/100000 = 8 and "8" is sent;
							// further reads that keep it at 8 send nothing, and the last byte
							// gives 100. The sum is done in long so large files do not overflow
							// it.
							if (total > 0 && done * 100 / total != percent)
							{
								percent = (int) (done * 100 / total);
								AppHelper.doDownloadProcessCallback(dm.local, String.valueOf(percent));
							}
						}
						out.close();
						in.close();
						result = "success";
					}
					connection.disconnect();
				}
				catch (Exception e)
				{
					Log.e("AppHandler", "download", e);
				}
				// The end callback is sent once, after all of this download's progress callbacks.
				AppHelper.doDownloadCallback(dm.local, result);
			}
		}).start();
	}
}
