package com.misatix.android.selfiecheckr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads the sheet templates in DrawingHelpers.templates: drawables, hue and writable area.
 */
public class TemplateManager {

	public static int getHueValue(int type) {
		return DrawingHelpers.templates[type][2];
	}

	public static int getWritableAreaX(int type) {
		return DrawingHelpers.templates[type][3];
	}

	public static int getWritableAreaY(int type) {
		return DrawingHelpers.templates[type][4];
	}

	public static int getWritableAreaWidth(int type) {
		return DrawingHelpers.templates[type][5];
	}

	/**
	 * The sheet's drawable, or null when the type has none (the template is unavailable). With
	 * unscaled set it keeps the drawable's own pixel size, otherwise the resources scale it to the
	 * screen density.
	 */
	public static Bitmap getSheetBitmap(Context ctx, int type, boolean unscaled) {
		return decode(ctx, type, 0, unscaled);
	}

	public static Bitmap getSheetBitmap(Context ctx, int type) {
		return getSheetBitmap(ctx, type, false);
	}

	/**
	 * The frame's mask, or null when the sheet has no frame.
	 */
	public static Bitmap getMaskBitmap(Context ctx, int type) {
		return decode(ctx, type, 1, false);
	}

	private static Bitmap decode(Context ctx, int type, int column, boolean unscaled) {
		if (type < 0 || type >= DrawingHelpers.templates.length || DrawingHelpers.templates[type][column] == 0)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = !unscaled;
		return BitmapFactory.decodeResource(ctx.getResources(), DrawingHelpers.templates[type][column], opts);
	}
}
