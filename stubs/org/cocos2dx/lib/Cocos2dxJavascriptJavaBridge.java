// Stand-in for the Cocos2d-x engine's JS bridge (the script engine is not rebuilt): logs each script it is given.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge
{
	public static void evalString(String value)
	{
		Log.i("evalString", value);
	}
}
