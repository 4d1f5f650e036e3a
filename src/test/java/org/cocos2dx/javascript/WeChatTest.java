package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.javascript.wxapi.WXEntryActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatTest extends AppTest
{
	/** Stands where WeChat's content provider would be, and keeps the last request asked of it. */
	public static class WeChatProvider extends ContentProvider
	{
		static String	request;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			request = uri.getLastPathSegment() + " " + Arrays.toString(selectionArgs);
			return null;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	private static Intent sentToWeChat()
	{
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm/.plugin.base.stub.WXEntryActivity", intent.getComponent().flattenToShortString());
		return intent;
	}

	private static String askedOfWeChat()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return WeChatProvider.request;
	}

	@Test
	public void webPagesGoToTheTimelineAndInvitesToAChat()
	{
		AppHelper.wxShareUrl("Big win", "Come and play", "http://game.test/share", "");
		SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat().getExtras());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("Big win", req.message.title);
		assertEquals("Come and play", req.message.description);
		assertEquals("http://game.test/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		AppHelper.wxInvite("Room 42", "Join me", "http://game.test/room/42", "");
		req = new SendMessageToWX.Req(sentToWeChat().getExtras());
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://game.test/room/42", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void shareImageToTheSceneItsTypeNames() throws Exception
	{
		File image = picture("shot.png");
		AppHelper.wxShareImg(image.getPath(), "2");
		SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat().getExtras());
		assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
		assertEquals(image.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
	}

	@Test
	public void shareMiniProgram() throws Exception
	{
		AppHelper.wxShareMiniProgram("gh_123", "pages/room?id=42", "Room 42", "Join me", picture("logo.png").getPath(), "1");
		Bundle extras = sentToWeChat().getExtras();
		SendMessageToWX.Req req = new SendMessageToWX.Req(extras);
		WXMiniProgramObject program = new WXMiniProgramObject();
		program.unserialize(extras);
		assertEquals("gh_123 pages/room?id=42 1", program.userName + " " + program.path + " " + program.miniprogramType);
		assertEquals("Room 42", req.message.title);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void login3rdAsksForAuthorization()
	{
		AppHelper.login3rd("wx", "", "");
		SendAuth.Req req = new SendAuth.Req(sentToWeChat().getExtras());
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("wx", req.state);
	}

	@Test
	public void miniProgramLaunchAndCustomerServiceAreAskedOfWeChat()
	{
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");

		AppHelper.wxLaunchMiniProgram("gh_123", "pages/index", "2");
		assertEquals("launchWXMiniprogram [wx0000000000000000, gh_123, pages/index, 2, ]", askedOfWeChat());
		AppHelper.wxOpenCustomerServiceChat("corp-1", "https://work.test/kf");
		assertEquals("openCustomerServiceChat [wx0000000000000000, corp-1, https://work.test/kf]", askedOfWeChat());
	}

	@Test
	public void answersFromWeChatReachTheScript() throws Exception
	{
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp login = new SendAuth.Resp();
		login.code = "code-1";
		entry.onResp(login);
		awaitScript("cc.JavaNativeCallBack.nativeLoginCallBack(\"code-1\")");
		entry.onResp(new SendMessageToWX.Resp());
		awaitScript("cc.JavaNativeCallBack.nativeWXCallBack(\"success\")");
	}
}
