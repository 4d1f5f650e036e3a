/*
 * Drives AppHelper's WeChat calls under Robolectric and checks what reaches WeChat. Share and
 * login requests are rebuilt from the extras of the activity started toward WeChat's entry
 * activity. Mini-program launch and customer-service chat are read from the query made of a faked
 * content provider instead. Replies handed to WXEntryActivity are checked by the script call they
 * produce, through awaitScript.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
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
import org.robolectric.fakes.BaseCursor;

public class WeChatTest extends AppTest
{
	/** Keeps the last request asked of WeChat's content provider. */
	private static class WeChatQuery extends BaseCursor
	{
		String	request;

		@Override
		public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// For example, a query whose URI ends in openCustomerServiceChat with arguments a and
			// b is kept as "openCustomerServiceChat [a, b]", which is the form the assertions
			// compare.
			request = uri.getLastPathSegment() + " " + Arrays.toString(selectionArgs);
		}
	}

	private static Intent sentToWeChat()
	{
		// Runs any work posted to the main looper first, so that a request sent from posted work
		// has started its activity before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Each started activity is taken only once, so successive calls read successive requests
		// in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm/.plugin.base.stub.WXEntryActivity", intent.getComponent().flattenToShortString());
		return intent;
	}

	@Test
	public void webPagesGoToTheTimelineAndInvitesToAChat()
	{
		AppHelper.wxShareUrl("Big win", "Come and play", "http://game.test/share", "");
		// The request is rebuilt from the extras the SDK serialized, so its fields are compared as
		// WeChat would read them.
		SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat().getExtras());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("Big win", req.message.title);
		assertEquals("Come and play", req.message.description);
		assertEquals("http://game.test/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		AppHelper.wxInvite("Room 42", "Join me", "http://game.test/room/42", "");
		// This second sentToWeChat takes the activity started by wxInvite, because the share's
		// activity was already consumed.
		req = new SendMessageToWX.Req(sentToWeChat().getExtras());
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://game.test/room/42", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void shareImageToTheSceneItsTypeNames() throws Exception
	{
		File image = picture("shot.png");
		// The type argument "2" is expected to select WXSceneFavorite, as the assertion below
		// checks.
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
		// The mini-program fields are unpacked from the same extras into a fresh object. They are
		// joined into one string, so a single assertion checks all three.
		program.unserialize(extras);
		assertEquals("gh_123 pages/room?id=42 1", program.userName + " " + program.path + " " + program.miniprogramType);
		assertEquals("Room 42", req.message.title);
		// Checks only that a thumbnail was made from the picture file, not what its bytes are.
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void login3rdAsksForAuthorization()
	{
		AppHelper.login3rd("wx", "", "");
		// The first argument of login3rd is expected back as the request's state, and the scope as
		// snsapi_userinfo.
		SendAuth.Req req = new SendAuth.Req(sentToWeChat().getExtras());
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("wx", req.state);
	}

	@Test
	public void miniProgramLaunchAndCustomerServiceAreAskedOfWeChat()
	{
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// These calls reach WeChat through a content provider rather than by starting an activity,
		// so WeChat is registered as installed and WeChatQuery is set as the cursor that queries
		// get.
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		WeChatQuery query = new WeChatQuery();
		shadowOf(activity.getContentResolver()).setCursor(query);

		AppHelper.wxLaunchMiniProgram("gh_123", "pages/index", "2");
		shadowOf(Looper.getMainLooper()).idle();
		// The bracketed list holds the selection arguments in the order the SDK passed them.
		assertEquals("launchWXMiniprogram [wx0000000000000000, gh_123, pages/index, 2, ]", query.request);
		AppHelper.wxOpenCustomerServiceChat("corp-1", "https://work.test/kf");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("openCustomerServiceChat [wx0000000000000000, corp-1, https://work.test/kf]", query.request);
	}

	@Test
	public void answersFromWeChatReachTheScript() throws Exception
	{
		// setup() takes the activity through create, start and resume before it is given
		// responses.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp login = new SendAuth.Resp();
		login.code = "code-1";
		// A login response is expected to reach nativeLoginCallBack carrying its code.
		entry.onResp(login);
		awaitScript("cc.JavaNativeCallBack.nativeLoginCallBack(\"code-1\")");
		// A share response left at its defaults is expected to report success.
		entry.onResp(new SendMessageToWX.Resp());
		awaitScript("cc.JavaNativeCallBack.nativeWXCallBack(\"success\")");
	}
}
