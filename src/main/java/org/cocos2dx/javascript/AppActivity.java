/*
 * Forwards the engine activity's events to AppHelper: the back key, links that arrive while the
 * app runs, and photos from the gallery or camera. Photos are saved as one JPEG file and reported
 * by its path.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppHelper.init(this, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Returning true consumes the back key, so the default handling never finishes the
		// activity and the script decides what back does.
		AppHelper.doKeyBackPressCallBack("back");
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this link rather than the one that started the
		// activity.
		setIntent(intent);
		AppHelper.doDLCallback(intent.getDataString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != AppHelper.PHOTO_REQUEST_GALLERY && requestCode != AppHelper.PHOTO_REQUEST_CAMERA)
			return;
		try
		{
			// The camera hands back its picture in the "data" extra, the gallery a content URI.
			Bitmap bitmap = requestCode == AppHelper.PHOTO_REQUEST_CAMERA ? (Bitmap) data.getExtras().get("data")
					: BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			// Each photo overwrites the same photo.jpg in the app's external files folder, written
			// as JPEG at quality 90.
			File file = new File(getExternalFilesDir(null), "photo.jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			AppHelper.doPhotoCallback(file.getPath());
		}
		catch (Exception e)
		{
			// A cancelled pick has no data; the script still hears back.
			AppHelper.doPhotoCallback("fail");
		}
	}
}
