// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt): only the listener AppHelper calls.
package org.cocos2dx.lib;

public class Cocos2dxHelper
{
	public interface Cocos2dxHelperListener
	{
		void runOnGLThread(final Runnable pRunnable);
	}
}
