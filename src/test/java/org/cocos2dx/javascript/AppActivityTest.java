/*
 * Robolectric tests that start AppActivity and drive AppHelper's public calls. Each checks either
 * the Android state the call leaves (clipboard, started intents, dialogs) or the script text the
 * engine evaluates.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AppActivityTest extends AppTest
{
	@Test
	public void startReadsAppInfoFromTheManifest()
	{
		// Version, channel, app name and WeChat app id all come from the test manifest.
		assertEquals("100", AppHelper.getAppVersion());
		assertEquals("official", AppHelper.getAppChannel());
		assertEquals("Cocos Game", AppHelper.sAppName);
		assertEquals("wx0000000000000000", AppHelper.sWXAppID);
		assertEquals(Build.MODEL, AppHelper.getCocos2dxDeviceName());
		String id = AppHelper.getCocos2dxDeviceID();
		// The device id has a fixed length of 36 and is the same on every call. genDeviceID must
		// also give the same value twice.
		assertEquals(36, id.length());
		assertEquals(id, AppHelper.getCocos2dxDeviceID());
		assertEquals(AppHelper.genDeviceID(), AppHelper.genDeviceID());
	}

	@Test
	public void deepLinkIsReadOncePerIntentAndNewIntentsReachTheScript() throws Exception
	{
		// Relaunching with a view intent replaces the activity started before the test. The host
		// can be read only once, so the second call returns an empty string.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("wx0000000000000000://room?param=42")));
		assertEquals("room", AppHelper.getIntentHost());
		assertEquals("", AppHelper.getIntentHost());
		assertEquals("42", AppHelper.getIntentParam());

		// A link arriving at the running activity reaches the script with its quotes escaped as
		// \", which keeps the evaluated call a valid string. It does not refill the getters, which
		// stay empty.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("other://room?param=\"x\"")));
		awaitScript("cc.JavaNativeCallBack.nativeDLCallBack(\"other://room?param=\\\"x\\\"\")");
		assertEquals("", AppHelper.getIntentHost());
		assertEquals("", AppHelper.getIntentParam());
	}

	@Test
	public void backKeyReachesTheScript() throws Exception
	{
		// dispatchKeyEvent routes the key-down through onKeyDown, the same path a real back press
		// takes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitScript("cc.JavaNativeCallBack.nativeKeyBackPressCallBack(\"back\")");
	}

	@Test
	public void deviceQueries()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow connectivity manager is set to Wi-Fi and then to mobile, to check both
		// answers.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		assertTrue(AppHelper.isWifiEnv());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
		assertFalse(AppHelper.isWifiEnv());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		assertTrue(AppHelper.isAppInstalled("com.tencent.mm"));
		// Only an exact installed package name counts; a prefix of it does not.
		assertFalse(AppHelper.isAppInstalled("com.tencent"));

		assertEquals(activity.getExternalFilesDir(null) + "/share.png", AppHelper.getWxSharePath("share.png"));
	}

	@Test
	public void dialogButtonsReachTheScript() throws Exception
	{
		// Type 1 adds a Cancel button. Idling the main looper lets AppHandler build the dialog.
		AppHelper.showDialogEx("Quit", "Leave the table?", 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(dialog).getTitle().toString());
		assertEquals("Leave the table?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitScript("cc.JavaNativeCallBack.nativeDialogCallBack(\"cancel\")");

		AppHelper.showDialogEx("Notice", "Saved", 0);
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Type 0 shows no Cancel button.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitScript("cc.JavaNativeCallBack.nativeDialogCallBack(\"ok\")");
	}

	@Test
	public void sendSMSOpensTheMessagingApp()
	{
		// The message comes first and the number second.
		AppHelper.sendSMS("join my table", "10086");
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto:10086", intent.getDataString());
		assertEquals("join my table", intent.getStringExtra("sms_body"));
	}

	@Test
	public void copyStringToClipboard()
	{
		AppHelper.copyStringToClipboard("room 42");
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void openAPKAsksToInstallIt()
	{
		AppHelper.openAPK("/sdcard/game.apk");
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The path becomes a file: URI with the APK MIME type.
		assertEquals("file:///sdcard/game.apk", intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}
}
