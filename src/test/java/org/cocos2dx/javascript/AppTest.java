/*
 * Shared base for the app's Robolectric tests. It builds and fully starts AppActivity before each
 * test. It waits for script callbacks by reading what reached evalString, idling the main looper
 * between checks so queued messages run.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts AppActivity as Android would and reads the scripts that reach the engine's evalString. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected ActivityController<AppActivity>	controller;
	protected AppActivity						activity;

	@Before
	public void launch()
	{
		launch(new Intent(Intent.ACTION_MAIN));
	}

	protected void launch(Intent intent)
	{
		// setup runs create, start and resume, so the activity is running before the test body
		// starts. A test may call launch again with an intent of its own.
		controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
		activity = controller.get();
	}

	/** Writes a small PNG into the app's files. */
	protected File picture(String name) throws Exception
	{
		File file = new File(activity.getExternalFilesDir(null), name);
		FileOutputStream out = new FileOutputStream(file);
		// A blank 4 by 4 ARGB bitmap saved as PNG gives a real, decodable image file.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	protected static List<String> scripts()
	{
		List<String> scripts = new ArrayList<String>();
		// Each evaluated script is logged under the evalString tag with the script text as its
		// message.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString"))
			scripts.add(item.msg);
		return scripts;
	}

	/** Runs the main looper until the script has been evaluated; fails after ten seconds. */
	protected static void awaitScript(String script) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!scripts().contains(script))
		{
			assertTrue("not evaluated: " + script + " in " + scripts(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives socket, upload and download threads time to run between
			// checks.
			Thread.sleep(10);
		}
	}
}
