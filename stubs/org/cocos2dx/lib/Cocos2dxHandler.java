// Stand-in for the Cocos2d-x engine's Cocos2dxHandler (the engine is not rebuilt): only the DialogMessage AppHelper queues.
package org.cocos2dx.lib;

public class Cocos2dxHandler
{
	public static class DialogMessage
	{
		public String	title;
		public String	message;

		public DialogMessage(String title, String message)
		{
			this.title = title;
			this.message = message;
		}
	}
}
