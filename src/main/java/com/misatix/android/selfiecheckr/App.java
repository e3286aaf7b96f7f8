package com.misatix.android.selfiecheckr;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The application, named in the manifest. It keeps the application context for the static helpers.
 */
public class App extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Decodes the image file at path, sampled down by the largest power of two that keeps both
	 * sides at least size pixels. Returns null when the file can't be decoded.
	 */
	public static Bitmap decodeFile(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int sampleSize = 1;
		while (opts.outWidth / (sampleSize*2) >= size  &&  opts.outHeight / (sampleSize*2) >= size)
			sampleSize *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}
}
