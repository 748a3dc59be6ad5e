/*
 * Shows one full-size photo, reading it from savePath, or downloading it through
 * HttpConnService.getImage on a background task.
 */
package com.syvenia.wedate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one photo large: "bigpath" in savePath, downloaded first when it is not there yet. */
public class PhotosActivity extends Activity {
	private ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = new ImageView(this);
		setContentView(photo);
		String bigpath = getIntent().getStringExtra("bigpath");
		// decodeFile returns null when the file is missing or can't be decoded; either way the
		// photo is fetched again.
		Bitmap bit = BitmapFactory.decodeFile(HttpConnService.getInstance().savePath + "/" + bigpath);
		if (bit != null) {
			photo.setImageBitmap(bit);
		} else {
			new DownloadPhotoTask().execute(bigpath);
		}
	}

	/**
	 * An inner class so that onPostExecute, which runs on the main thread, can set photo; a null
	 * result leaves the view empty.
	 */
	public class DownloadPhotoTask extends AsyncTask<String, Float, Bitmap> {

		@Override
		protected void onPostExecute(Bitmap bit) {
			if (bit != null) {
				photo.setImageBitmap(bit);
			}
		}

		@Override
		protected Bitmap doInBackground(String... filenames) {
			Intent intent = new Intent();
			intent.putExtra("filename", filenames[0]);
			return HttpConnService.getInstance().getImage(intent);
		}
	}
}
