/*
 * Connects a Cocos2d-x JavaScript layer to Android through static methods. Some methods answer at
 * once from state gathered in init: version, channel, device name and ID, launch intent data,
 * network type and installed packages. The request methods instead pack their arguments into small
 * holder objects and post them to Handler under one of the integer codes below, so this class does
 * none of that work itself. Results come back through the do...Callback methods, which move to the
 * GL thread via the listener given to init. There they evaluate a cc.JavaNativeCallBack call built
 * from escaped string arguments. init must run first, because nearly every method reads mpContext,
 * Handler or that listener.
 */
package org.cocos2dx.javascript;

import OpenUDID.OpenUDID_manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppHelper
{
	/**
	 * Version code as a decimal string, for example versionCode 42 gives "42". It holds "100"
	 * until init reads the package info.
	 */
	public static String			sAppVersion;
	/**
	 * Read from the APP_CHANNEL manifest meta-data. It stays "1" if that lookup fails.
	 */
	public static String			sAppChannel;
	public static String			sAppName;
	/**
	 * Read from the WX_APP_ID meta-data. The intent getters accept a launch URI only when its
	 * scheme equals this value.
	 */
	public static String			sWXAppID;
	/**
	 * Set together with mUserID by setUserInfo.
	 */
	public static String			mPwd;
	public static String			mUserID;
	/**
	 * Set by init. Every do...Callback calls runOnGLThread on it, so those calls throw
	 * NullPointerException before init.
	 */
	static Cocos2dxHelper.Cocos2dxHelperListener	sCocos2dxHelperListener;
	/**
	 * Set by init. getIntentHost and getIntentParam cast it to AppActivity, so init must be given
	 * that activity.
	 */
	static Context					mpContext;
	/**
	 * Created in init. Every request method posts to it, so none of them may run before init.
	 */
	public static AppHandler		Handler;
	/**
	 * The last intent seen by getIntentHost, kept so each intent's host is returned only once.
	 */
	public static Intent			mIntent;
	private static String			sDeviceName;
	private static String			sDeviceID;
	// handler message 表示
	static final int				LocalNotification	= 0;
	/**
	 * The codes run from 0 to 35 with no duplicates. A request method writes one into
	 * Message.what, and the payload in obj depends on it: PayProduct carries a PayMessage, while
	 * StartRecord carries a bare String path.
	 */
	static final int				PayProduct			= 1;
	static final int				WebView				= 2;
	static final int				EditText			= 3;
	static final int				Dialog				= 4;
	static final int				SMS					= 5;
	static final int				OpenUrl				= 6;
	static final int				OpenGallery			= 7;
	static final int				OpenCamera			= 8;
	static final int				WXShareUrl			= 9;
	static final int				WXInvite			= 10;
	static final int				SavePic				= 11;
	static final int				WXShareImg			= 12;
	static final int				Login3rd			= 13;
	static final int				StartRecord			= 14;
	static final int				StopRecord			= 15;
	static final int				UploadFile			= 16;
	static final int				CopyString			= 17;
	static final int				WxShareMiniProgram	= 18;
	static final int				PlaySound			= 19;
	static final int				CopyFile			= 20;
	static final int				DownloadFile		= 21;
	static final int				OpenAPK				= 22;
	static final int				LaunchMiniProgram	= 23;
	static final int				OpenCustomerService	= 24;
	static final int				PHOTO_REQUEST_CAMERA= 25;
	static final int				PHOTO_REQUEST_GALLERY= 26;
	static final int				PHOTO_REQUEST_CUT	= 27;
	static final int				SOCKET_CONNECT	= 28;
	static final int				SOCKET_SEND	= 29;
	static final int				SOCKET_CLOSE	= 30;
	static final int				EXEC_SQL	= 31;
	static final int REQUEST_MEDIA_PROJECTION = 32;
	static final int				HWID_LOGIN	= 33;
	static final int				REQ_CODE_BUY	= 34;
	static final int				REQ_CODE_BUYWITHPRICE_CONTINUE	= 35;
	/**
	 * mpContext is stored before genDeviceID is called, because that method reads it.
	 * OpenUDID_manager.sync gets the same context, and getCocos2dxDeviceID later uses its ID once
	 * it reports initialized.
	 */
	static public void init(final Context pContext, final Cocos2dxHelper.Cocos2dxHelperListener pCocos2dxHelperListener)
	{
		mpContext = pContext;
		sCocos2dxHelperListener = pCocos2dxHelperListener;
		OpenUDID_manager.sync(pContext);
		sDeviceID = genDeviceID();
		Handler = new AppHandler();
		sDeviceName = android.os.Build.MODEL;
		// Defaults are set before the lookups so that a failed lookup still leaves usable strings.
		sAppVersion = "100";
		sAppChannel = "1";
		// Any failure, such as a missing meta-data bundle or key (toString on null), is logged and
		// skips the rest of the block. Fields assigned before the failing step keep their new
		// values; later ones keep their defaults or stay null.
		try
		{
			PackageManager pm = mpContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mpContext.getPackageName(), 0);
			sAppVersion = Integer.toString(pi.versionCode);
			sAppName = pi.applicationInfo.loadLabel(pm).toString();
			ApplicationInfo ai = pm.getApplicationInfo(mpContext.getPackageName(), PackageManager.GET_META_DATA);
			sAppChannel = ai.metaData.get("APP_CHANNEL").toString();
			sWXAppID = ai.metaData.get("WX_APP_ID").toString();
		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
		Log.v("debug", "init:" + sDeviceName + " " + sAppVersion + " " + sAppChannel);
	}

	/**
	 * Prefers a name-based UUID (MD5, version 3) of the ANDROID_ID bytes, so the same ID always
	 * yields the same string. The fallback runs if the ID is null (getBytes throws and is caught),
	 * if it matches the literal below, or if anything else throws.
	 */
	static public String genDeviceID()
	{
		boolean success = true;
		String udid = "";

		try
		{
			String androidId = Settings.Secure.getString(mpContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			UUID androidUuid = null;

			// One fixed ANDROID_ID value is rejected here. androidUuid then stays null, which
			// forces the fallback.
			if (!("9774d56d682e549c".equals(androidId)))
				androidUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

			if (androidUuid != null)
				udid = androidUuid.toString();
			else
				success = false;
		}
		catch (Exception e)
		{
			success = false;
		}

		if (!success)
		{
			// Each Build field adds the last digit of its length. For example, a 7-character BOARD
			// adds "7" and a 12-character MODEL adds "2", giving a 15-character string that starts
			// with 35.
			String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
					+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
					+ (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
					+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13 digits
			// The two int hashCodes become the UUID's high and low 64-bit halves by sign
			// extension, so a negative hash fills the upper 32 bits of its half with ones.
			String serial = "serial";
			try
			{
				// SERIAL is read by reflection. If that throws, the literal "serial" is kept, and
				// the low half then comes only from that literal's hash.
				serial = Build.class.getField("SERIAL").get(null).toString();
			}
			catch (Exception e)
			{}
			// 最终返回的id必须是一个UUID类型的字符串，由于上面的m_szDevIDShort和serial也许会是数字，因此需要装换成UUID的
			udid =  new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		}
		Log.v("genDeviceID=", udid);
		return udid;
	}

	/**
	 * Builds, for example, cc.JavaNativeCallBack.native_socket_on_connect("0","3") for code "0"
	 * and socket "3", then evaluates it. The other native... methods below follow the same pattern
	 * with their own function names. Each is called only from a Runnable posted to the GL thread.
	 */
	private static void nativeSocketConnectCallBack(final String code, final String socketID)
	{
		String final_string = "cc.JavaNativeCallBack.native_socket_on_connect" + "(" + "\"" + escapeJsString(code) + "\",\"" + escapeJsString(socketID) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativeSocketReciveCallBack(final String data, final String socketID)
	{
		// Received data may contain quotes or newlines. Escaping keeps the generated literal
		// valid.
		String final_string = "cc.JavaNativeCallBack.native_socket_on_receive" + "(" + "\"" + escapeJsString(data) + "\",\"" + escapeJsString(socketID) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}
	private static void nativeSocketCloseCallBack(final String code, final String socketID)
	{
		String final_string = "cc.JavaNativeCallBack.native_socket_on_close" + "(" + "\"" + escapeJsString(code) + "\",\"" + escapeJsString(socketID) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}
	private static void nativeDownloadProcessCallBack(final String file, final String pResult)
	{
		// Same as nativeDownloadCallBack but with a different script function, so progress and
		// completion reach separate handlers.
		String final_string = "cc.JavaNativeCallBack.nativeDownloadProcessCallBack" + "(" + "\"" + escapeJsString(file) + "\",\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativeDownloadCallBack(final String file, final String pResult)
	{
		String final_string = "cc.JavaNativeCallBack.nativeDownloadCallBack" + "(" + "\"" + escapeJsString(file) + "\",\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativeUploadCallBack(final String file, final String pResult)
	{
		String final_string = "cc.JavaNativeCallBack.nativeUploadCallBack" + "(" + "\"" + escapeJsString(file) + "\",\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativeRecordCallBack(final String file, final String pResult)
	{
		String final_string = "cc.JavaNativeCallBack.nativeRecordCallBack" + "(" + "\"" + escapeJsString(file) + "\",\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativeWebCallBack(final String pResult)
	{}

	private static void nativeDialogCallBack(final String pResult)
	{
		// A one-argument variant of the socket pattern; the wx, login, photo, key-back and DL
		// callbacks work the same way.
		String final_string = "cc.JavaNativeCallBack.nativeDialogCallBack" + "(" + "\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativeWXCallBack(final String pResult)
	{
		String final_string = "cc.JavaNativeCallBack.nativeWXCallBack" + "(" + "\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativeLoginCallBack(final String pResult)
	{
		String final_string = "cc.JavaNativeCallBack.nativeLoginCallBack" + "(" + "\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativePhotoCallBack(final String pResult)
	{
		String final_string = "cc.JavaNativeCallBack.nativePhotoCallBack" + "(" + "\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);

	}
//返回商品 ，附带参数
	private static void nativePayCallBack(final String pResult, final String param)
	{
		// param is Base64-encoded from its platform-default bytes instead of being escaped. The
		// Base64 alphabet contains no quote or backslash, so it can go into the literal as is; for
		// example, "ab" becomes "YWI=". A null param throws here.
		String base64Str = DatatypeConverter.printBase64Binary(param.getBytes());
		Log.v("debug", "nativePayCallBack pResult=" + pResult + " ,param=" + param +  " ,base64Str=" + base64Str);
		String final_string = "cc.JavaNativeCallBack.nativePayCallBack" + "(" + "\"" + escapeJsString(pResult) + "\"" + ",\"" +  base64Str +"\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativeKeyBackPressCallBack(final String pResult)
	{
		String final_string = "cc.JavaNativeCallBack.nativeKeyBackPressCallBack" + "(" + "\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);
	}

	private static void nativeDLCallBack(final String pResult)
	{
		String final_string = "cc.JavaNativeCallBack.nativeDLCallBack" + "(" + "\"" + escapeJsString(pResult) + "\"" + ")";
		Cocos2dxJavascriptJavaBridge.evalString(final_string);

	}

	/**
	 * Turns any value into text that fits inside a double-quoted JS string literal. A null value
	 * becomes the four letters null via String.valueOf. For example, the input a"b followed by a
	 * newline comes out as a\"b\n.
	 */
	private static String escapeJsString(final String value)
	{
		String s = String.valueOf(value);
		// The 16 extra characters are room for escapes; the builder grows if more are needed.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				// Backslash must be doubled first of all, or it would join with the next character
				// to form an escape.
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>')
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Holder for sendSMS. Its constructor takes the number first, while sendSMS takes the message
	 * first.
	 */
	static public class SMSMessage
	{
		public String	number;
		public String	message;

		public SMSMessage(String number, String message)
		{
			this.number = number;
			this.message = message;
		}
	}

	/**
	 * payMoney maps paycode to productid and pay to paytype. orderid and tokenid pass through
	 * unchanged.
	 */
	static public class PayMessage
	{
		public String	productid;
		public String	orderid;
		public String	tokenid;
		public String	paytype;

		public PayMessage(String productid, String orderid, String tokenid, String paytype)
		{
			this.productid = productid;
			this.orderid = orderid;
			this.tokenid = tokenid;
			this.paytype = paytype;
		}
	}

	/**
	 * Only the ID is logged; the password is only stored in mPwd.
	 */
	static public void setUserInfo(final String id, final String pwd)
	{
		mUserID = id;
		mPwd = pwd;
		Log.v("debug", "setUserInfo:" + id);
	}

	/**
	 * Returns as soon as the message is queued and reports no result itself.
	 */
	static public void payMoney(final String paycode, final String orderid, final String tokenid, final String pay)
	{
		Message msg = new Message();
		msg.what = PayProduct;
		msg.obj = new PayMessage(paycode, orderid, tokenid, pay);
		AppHelper.Handler.sendMessage(msg);

		Log.v("debug", "payMoney:" + paycode);
	}

//dialog相关
	static public void showDialogEx(final String pTitle, final String pMessage, final int type)
	{
		// The dialog type travels in arg1, while title and message travel in a
		// Cocos2dxHandler.DialogMessage.
		Message msg = new Message();
		msg.what = Dialog;
		msg.arg1 = type;
		msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
		AppHelper.Handler.sendMessage(msg);
	}

	//短信发送
	static public void sendSMS(final String pMessage, final String pNumber)
	{
		// SMSMessage takes the number first, so the arguments are passed in the reverse of this
		// method's order.
		Message msg = new Message();
		msg.what = SMS;
		msg.obj = new SMSMessage(pNumber, pMessage);
		AppHelper.Handler.sendMessage(msg);
	}

	//获取相册
	static public void openGallery()
	{
		// Carries no payload, only the code; openCamera works the same way.
		Message msg = new Message();
		msg.what = OpenGallery;
		AppHelper.Handler.sendMessage(msg);
	}

//	照相机
	static public void openCamera()
	{
		Message msg = new Message();
		msg.what = OpenCamera;
		AppHelper.Handler.sendMessage(msg);
	}

	//微信分享
	static public void wxShareUrl(final String title, final String content, final String url, final String logo)
	{
		Message msg = new Message();
		msg.what = WXShareUrl;
		// wxShareUrl and wxInvite build the same WXShareMessage and differ only in the code.
		msg.obj = new WXShareMessage(title, content, url, logo);
		AppHelper.Handler.sendMessage(msg);
	}

//	微信邀请
	static public void wxInvite(final String title, final String content, final String url, final String logo)
	{
		Message msg = new Message();
		msg.what = WXInvite;
		msg.obj = new WXShareMessage(title, content, url, logo);
		AppHelper.Handler.sendMessage(msg);
	}

//	分享图片到微信
	static public void wxShareImg(final String path, final String type)
	{
		Message msg = new Message();
		msg.what = WXShareImg;
		// Reuses WXShareMessage with path in title and type in content; url and logo are empty
		// strings.
		msg.obj = new WXShareMessage(path, type, "", "");
		AppHelper.Handler.sendMessage(msg);
	}

	/**
	 * Field meaning depends on the message code: for WXShareImg, title holds a file path and
	 * content holds a type.
	 */
	static public class WXShareMessage
	{
		public String	title;
		public String	content;
		public String	url;
		public String	logo;

		public WXShareMessage(String title, String content, String url, String logo)
		{
			this.title = title;
			this.content = content;
			this.url = url;
			this.logo = logo;
		}
	}

	static public void login3rd(final String channel, final String user, final String pwd)
	{
		Message msg = new Message();
		msg.what = Login3rd;
		// The LoginMessage carries the password as a plain field.
		msg.obj = new LoginMessage(channel, user, pwd);
		AppHelper.Handler.sendMessage(msg);
	}

	static public class LoginMessage
	{
		public String	channel;
		public String	user;
		public String	pwd;

		public LoginMessage(String channel, String user, String pwd)
		{
			this.channel = channel;
			this.user = user;
			this.pwd = pwd;
		}
	}

	static public void startRecordVoice(final String file)
	{
		Message msg = new Message();
		msg.what = StartRecord;
		// The path string itself is the payload. stopRecordVoice, savePicToGallery,
		// copyStringToClipboard and openAPK also send a bare String.
		msg.obj = file;
		AppHelper.Handler.sendMessage(msg);
	}

	static public void stopRecordVoice(final String file)
	{
		Message msg = new Message();
		msg.what = StopRecord;
		msg.obj = file;
		AppHelper.Handler.sendMessage(msg);
	}

	static public void playSound(final String file, final String assets)
	{
		Message msg = new Message();
		msg.what = PlaySound;
		msg.obj = new PlaySoundMessage(file, assets);
		AppHelper.Handler.sendMessage(msg);
	}

	static public class PlaySoundMessage
	{
		public String	path;
		public String	assets;

		public PlaySoundMessage(String path, String assets)
		{
			this.path = path;
			this.assets = assets;
		}
	}

	/**
	 * Runs directly rather than through a message. It joins getExternalFilesDir(null) and file
	 * with a slash, so a.png gives <dir>/a.png; nothing is created or checked.
	 */
	static public String getWxSharePath(final String file)
	{
		String filePath = mpContext.getExternalFilesDir(null) + "/" + file;
		Log.v("debug", "getWxSharePath:" + file + " ,filePath=" + filePath);
		return filePath;
	}

	static public void copyFile(final String file, final String path)
	{
		Message msg = new Message();
		msg.what = CopyFile;
		// file becomes sourcePath and path becomes toPath.
		msg.obj = new CopyFileMessage(file, path);
		AppHelper.Handler.sendMessage(msg);
	}

	static public class CopyFileMessage
	{
		public String	sourcePath;
		public String	toPath;

		public CopyFileMessage(String sourcePath, String toPath)
		{
			this.sourcePath = sourcePath;
			this.toPath = toPath;
		}
	}

	static public void uploadFile(final String file, final String token, final String field)
	{
		Message msg = new Message();
		msg.what = UploadFile;
		// The UploadMessage keeps the argument order file, token, field.
		msg.obj = new UploadMessage(file, token, field);
		AppHelper.Handler.sendMessage(msg);
	}

	static public void downloadFile(final String url, final String local)
	{
		Message msg = new Message();
		msg.what = DownloadFile;
		msg.obj = new DownloadMessage(url, local);
		AppHelper.Handler.sendMessage(msg);
	}

	static public void savePicToGallery(final String file)
	{
		Message msg = new Message();
		msg.what = SavePic;
		msg.obj = file;
		AppHelper.Handler.sendMessage(msg);
	}

	static public void copyStringToClipboard(final String str)
	{
		Message msg = new Message();
		msg.what = CopyString;
		msg.obj = str;
		AppHelper.Handler.sendMessage(msg);
	}

	static public void openAPK(final String str)
	{
		Message msg = new Message();
		msg.what = OpenAPK;
		msg.obj = str;
		AppHelper.Handler.sendMessage(msg);
	}

	static public void wxShareMiniProgram(final String appid, final String path, final String title, final String desc, final String logo,
			final String miniprogramType)
	{
		Message msg = new Message();
		msg.what = WxShareMiniProgram;
		// Argument order is kept in ShareMiniProgramMessage: appid, path, title, desc, logo,
		// miniprogramType.
		msg.obj = new ShareMiniProgramMessage(appid, path, title, desc, logo, miniprogramType);
		AppHelper.Handler.sendMessage(msg);
	}

	static public void wxLaunchMiniProgram(final String appid, final String path, final String miniprogramType)
	{
		Message msg = new Message();
		msg.what = LaunchMiniProgram;
		msg.obj = new LaunchMiniProgramMessage(appid, path, miniprogramType);
		AppHelper.Handler.sendMessage(msg);
	}

	/**
	 * id names the socket; send and close select the socket by the same id.
	 */
	static public void connect(final String ip,final int port, final int id)
	{
		Log.d("debug", "socket connect:" + ip + " ,port=" + port);
		Message msg = new Message();
		msg.what = SOCKET_CONNECT;
		msg.obj = new ConnectMessage(ip, port, id);
		AppHelper.Handler.sendMessage(msg);
	}
	
	static public void send(final String data, final int id)
	{
		Message msg = new Message();
		msg.what = SOCKET_SEND;
		msg.obj = new SendMessage(data, id);
		AppHelper.Handler.sendMessage(msg);
	}
	
	static public void close(final int id)
	{
		Message msg = new Message();
		msg.what = SOCKET_CLOSE;
		msg.obj = new CloseMessage(id);
		AppHelper.Handler.sendMessage(msg);
	}

	/**
	 * The constructor takes ip, port, id, which is not the order the fields are declared in.
	 */
	static public class ConnectMessage
	{
		public int id;
		public String ip;
		public int port;
		public ConnectMessage(String ip, int port, int id)
		{
			this.ip = ip;
			this.port = port;
			this.id = id;
		}
	}
	static public class SendMessage
	{
		public int id;
		public String data;
		public SendMessage(String data, int id)
		{
			this.data = data;
			this.id = id;
		}
	}
	static public class CloseMessage
	{
		public int id;
		public CloseMessage(int id)
		{
			this.id = id;
		}
	}
	static public void wxOpenCustomerServiceChat(final String corpId, final String url)
	{
		Message msg = new Message();
		msg.what = OpenCustomerService;
		msg.obj = new OpenCustomerServiceMessage(corpId, url);
		AppHelper.Handler.sendMessage(msg);
	}

	static public class OpenCustomerServiceMessage
	{
		public String url;
		public String corpId;

		/**
		 * The constructor takes corpId before url, as wxOpenCustomerServiceChat passes them.
		 */
		public OpenCustomerServiceMessage(String corpId, String url)
		{
			this.corpId = corpId;
			this.url = url;
		}
	}

	static public class LaunchMiniProgramMessage
	{
		public String path;
		public String appid;
		public String miniprogramType;

		public LaunchMiniProgramMessage(String appid, String path, String miniprogramType)
		{
			this.appid = appid;
			this.path = path;
			this.miniprogramType = miniprogramType;
		}
	}

	static public class ShareMiniProgramMessage
	{
		public String title;
		public String desc;
		public String path;
		public String appid;
		public String logo;
		public String miniprogramType;

		public ShareMiniProgramMessage(String appid, String path, String title, String desc, String logo, String miniprogramType)
		{
			this.appid = appid;
			this.path = path;
			this.title = title;
			this.desc = desc;
			this.logo = logo;
			this.miniprogramType = miniprogramType;
		}
	}

	static public class DownloadMessage
	{
		public String	url;
		public String	local;

		public DownloadMessage(String url, String local)
		{
			this.url = url;
			this.local = local;
		}
	}

	static public class UploadMessage
	{
		public String	file;
		public String	token;
		public String	field;

		public UploadMessage(String file, String token, String field)
		{
			this.file = file;
			this.token = token;
			this.field = field;
		}
	}

	/**
	 * Holds Build.MODEL as stored by init; returns null before init.
	 */
	static public String getCocos2dxDeviceName()
	{
		return sDeviceName;
	}

	static public String getAppVersion()
	{
		Log.v("debug", "getAppVersion:" + sAppVersion);
		return sAppVersion;
	}

	static public String getAppChannel()
	{
		Log.v("debug", "getAppChannel:" + sAppChannel);
		return sAppChannel;
	}

	/**
	 * Returns the URI host of the activity's current intent only when that intent differs from the
	 * stored mIntent and its scheme equals sWXAppID; otherwise it returns "". Because mIntent is
	 * stored before the scheme check, a launch such as <sWXAppID>://join?param=x yields "join"
	 * once and "" on later calls for the same intent.
	 */
	static public String getIntentHost()
	{
		Log.v("debug", "getIntentHost");
		String host = "";
		final Intent tIntent = ((AppActivity) mpContext).getIntent();
		if (tIntent.equals(mIntent))
		{
			Log.v("debug", "Intent filter");
			return host;
		}
		mIntent = tIntent;
		String tSchema = tIntent.getScheme();
		Uri myURI = tIntent.getData();
		if (myURI != null)
		{
			if (tSchema.equals(sWXAppID))
			{
				host = myURI.getHost();
			}
		}
		return host;
	}

	/**
	 * Unlike getIntentHost, this neither checks nor updates mIntent, so it answers on every call.
	 * <sWXAppID>://join?param=x gives x, and a URI without a param query gives null from
	 * getQueryParameter, not "".
	 */
	static public String getIntentParam()
	{
		Log.v("debug", "getIntentParam");
		String param = "";
		final Intent tIntent = ((AppActivity) mpContext).getIntent();
		String tSchema = tIntent.getScheme();
		Uri myURI = tIntent.getData();
		if (myURI != null)
		{
			if (tSchema.equals(sWXAppID))
			{
				param = myURI.getQueryParameter("param");
			}
		}
		return param;
	}

	/**
	 * Only the active network's type is checked. No active network, or any non-Wi-Fi type, gives
	 * false.
	 */
	static public boolean isWifiEnv()
	{
		boolean wifi = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mpContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
			wifi = true;
		Log.v("debug", "isWifiEnv:" + wifi);
		return wifi;
	}

	/**
	 * Compares key to every installed package name with an exact, case-sensitive equals and stops
	 * at the first match. A null key never matches.
	 */
	static public boolean isAppInstalled(final String key)
	{
		PackageManager pm = mpContext.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		if (pinfo != null)
		{
			for (int i = 0; i < pinfo.size(); i++)
			{
				String pn = pinfo.get(i).packageName;
				if (pn.equals(key)) return true;
			}
		}
		return false;
	}

	/**
	 * Uses OpenUDID once OpenUDID_manager reports initialized. Otherwise it recomputes genDeviceID
	 * on each call instead of returning sDeviceID.
	 */
	static public String getCocos2dxDeviceID()
	{
		if (OpenUDID_manager.isInitialized())
		{
			String udid = OpenUDID_manager.getOpenUDID();
			Log.v("debug", "udid:" + udid);
			return udid;
		}
		else
		{
			String udid = genDeviceID();
			Log.v("debug", "udid:" + udid);
			return udid;
		}
	}

//keyback
	static public void doKeyBackPressCallBack(final String pResult)
	{
		// Each do...Callback wraps its native... counterpart in a Runnable for runOnGLThread, so
		// evalString runs on the GL thread rather than the caller's. The arguments are captured as
		// finals.
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				AppHelper.nativeKeyBackPressCallBack(pResult);
			}
		});
	}
//	支付回调
	static public void doPayCallback(final String pResult, final String param)
	{
		// pResult reaches the script escaped and param reaches it Base64-encoded.
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				AppHelper.nativePayCallBack(pResult, param);
			}
		});
	}

	static public void doPhotoCallback(final String pResult)
	{
		// Posts the photo result unchanged; escaping happens later inside nativePhotoCallBack on
		// the GL thread.
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				AppHelper.nativePhotoCallBack(pResult);
			}
		});

	}

	static public void doDLCallback(final String pResult)
	{
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeDLCallBack(pResult);
			}
		});
	}

	static public void doLoginCallback(final String pResult)
	{
		// Same hand-off as the others; the login result string is escaped only when the Runnable
		// runs.
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeLoginCallBack(pResult);
			}
		});
	}

	static public void doWXCallback(final String pResult)
	{
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeWXCallBack(pResult);
			}
		});
	}

	static public void doDialogCallback(final String pResult)
	{
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				AppHelper.nativeDialogCallBack(pResult);
			}
		});
	}

	static public void doRecordCallback(final String file, final String pResult)
	{
		// Passes the recorded file and the result as two separate string arguments to the script.
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeRecordCallBack(file, pResult);
			}
		});
	}

	static public void doUploadCallback(final String file, final String pResult)
	{
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeUploadCallBack(file, pResult);
			}
		});
	}

	static public void doDownloadProcessCallback(final String file, final String pResult)
	{
		// May be posted many times per download; each post queues a separate Runnable, and they
		// reach the script in posting order only if runOnGLThread keeps that order.
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeDownloadProcessCallBack(file, pResult);
			}
		});
	}

	static public void doDownloadCallback(final String file, final String pResult)
	{
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeDownloadCallBack(file, pResult);
			}
		});
	}

	static public void doSocketConnectCallback(final String code, final String socketID)
	{
		// Socket callbacks pass the code and socketID as strings, even though connect, send and
		// close take an int id.
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeSocketConnectCallBack(code, socketID);
			}
		});
	}

	static public void doSocketReciveCallback(final String data, final String socketID)
	{
		// Received data is escaped in nativeSocketReciveCallBack, so quotes and newlines in it
		// keep the literal valid.
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeSocketReciveCallBack(data, socketID);
			}
		});
	}

	static public void doSocketCloseCallback(final String code, final String socketID)
	{
		// Same hand-off for the close event; the code string is passed through as given.
		sCocos2dxHelperListener.runOnGLThread(new Runnable()
		{

			@Override
			public void run()
			{
				AppHelper.nativeSocketCloseCallBack(code, socketID);
			}
		});
	}


}
