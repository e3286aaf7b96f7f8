package com.misatix.android.selfiecheckr.stubs;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A stand-in for the phone's wallpaper service: a Robolectric shadow for WallpaperManager,
 * registered for every run with shadows= in robolectric.properties. It keeps the bitmap that
 * setBitmap gets, as the phone's service would, and hands it back; there is no live wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

	private Bitmap wallpaper;

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		// the service stores the pixels, not the bitmap's density: read back, it has the display's
		wallpaper = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		wallpaper.setDensity(metrics().densityDpi);
	}

	@Implementation
	protected void clear() {
		wallpaper = null;
	}

	@Implementation
	protected Drawable getDrawable() {
		Bitmap bitmap = wallpaper;
		if (bitmap == null) {	// a blank wallpaper of the display's size
			bitmap = Bitmap.createBitmap(metrics().widthPixels, metrics().heightPixels, Bitmap.Config.ARGB_8888);
		}
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
	}

	@Implementation
	protected Drawable peekDrawable() {
		return getDrawable();
	}

	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		return null;
	}

	private static DisplayMetrics metrics() {
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
	}
}
