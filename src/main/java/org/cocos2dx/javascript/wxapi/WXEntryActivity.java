/*
 * Receives the WeChat app's replies and turns each into a script callback, then closes itself.
 */
package org.cocos2dx.javascript.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppHelper;

/**
 * WeChat delivers its answers here; a login answer's code goes to doLoginCallback, any other
 * answer's result to doWXCallback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The activity shows no view. It only lets the API read the returned intent, which reports
		// through onResp, and then finishes.
		WXAPIFactory.createWXAPI(this, AppHelper.sWXAppID, false).handleIntent(getIntent(), this);
		finish();
	}

	/**
	 * Requests that start from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req)
	{}

	@Override
	public void onResp(BaseResp resp)
	{
		if (resp instanceof SendAuth.Resp)
			AppHelper.doLoginCallback(((SendAuth.Resp) resp).code);
		else
			AppHelper.doWXCallback(resp.errCode == BaseResp.ErrCode.ERR_OK ? "success" : "fail");
	}
}
