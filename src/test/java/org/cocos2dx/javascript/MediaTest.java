/*
 * Tests of the media and file calls. Each asks AppHelper for an action and lets AppHandler carry
 * it out, by idling the main looper or by waiting for a script. It then checks the resulting
 * MediaStore insert, file bytes, player sources, started intents or script callbacks.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaTest extends AppTest
{
	@Test
	public void savePicToGalleryInsertsIntoMediaStore() throws Exception
	{
		AppHelper.savePicToGallery(picture("picture.png").getPath());
		shadowOf(Looper.getMainLooper()).idle();
		// The first insert is the one the picture made, and its display name must be the file's
		// name.
		ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals("picture.png", insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	@Test
	public void copyFileCopiesTheBytes() throws Exception
	{
		File source = picture("picture.png");
		File copy = new File(source.getParent(), "copy.png");
		AppHelper.copyFile(source.getPath(), copy.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		// Byte-for-byte equality shows the copy is complete.
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void playSoundFromAFileAndFromAssets() throws Exception
	{
		final List<DataSource> played = new ArrayList<DataSource>();
		// Every data source given to a player is recorded here.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
		AppHelper.playSound("/sdcard/win.mp3", "");
		// An empty assets argument means a file path, while "1" makes the call read click.mp3 from
		// assets.
		AppHelper.playSound("click.mp3", "1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource("/sdcard/win.mp3"), played.get(0));
		assertEquals(2, played.size());
		// No AppHandler log means neither play threw.
		assertTrue(ShadowLog.getLogsForTag("AppHandler").isEmpty());
	}

	@Test
	public void galleryPickReachesTheScriptAsAFile() throws Exception
	{
		AppHelper.openGallery();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		// The result carries the picture's file URI, which AppActivity decodes and writes as
		// photo.jpg.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picture.png"))));
		File photo = new File(activity.getExternalFilesDir(null), "photo.jpg");
		awaitScript("cc.JavaNativeCallBack.nativePhotoCallBack(\"" + photo.getPath() + "\")");
		assertTrue(photo.length() > 0);

		AppHelper.openGallery();
		shadowOf(Looper.getMainLooper()).idle();
		// A cancelled pick brings null data, which must still produce a "fail" callback.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		awaitScript("cc.JavaNativeCallBack.nativePhotoCallBack(\"fail\")");
	}

	@Test
	public void cameraPhotoReachesTheScriptAsAFile() throws Exception
	{
		AppHelper.openCamera();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The result puts a bitmap in the data extra, the form AppActivity reads for camera
		// requests.
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		File photo = new File(activity.getExternalFilesDir(null), "photo.jpg");
		awaitScript("cc.JavaNativeCallBack.nativePhotoCallBack(\"" + photo.getPath() + "\")");
		assertTrue(photo.length() > 0);
	}

	@Test
	public void recordVoiceReportsWhenStopped() throws Exception
	{
		String file = new File(activity.getExternalFilesDir(null), "voice.amr").getPath();
		// Start and stop are queued in that order on the main looper, and awaitScript runs them.
		AppHelper.startRecordVoice(file);
		AppHelper.stopRecordVoice(file);
		awaitScript("cc.JavaNativeCallBack.nativeRecordCallBack(\"" + file + "\",\"success\")");
		// A second stop finds no recorder and reports "fail".
		AppHelper.stopRecordVoice(file);
		awaitScript("cc.JavaNativeCallBack.nativeRecordCallBack(\"" + file + "\",\"fail\")");
	}
}
