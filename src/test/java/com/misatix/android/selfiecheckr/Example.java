package com.misatix.android.selfiecheckr;

import static com.misatix.android.selfiecheckr.DataAdapter.*;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the phone (Robolectric) loads the app, and this does what the app's screens would.
 * It stores two notes, renders and saves them, sets the wallpaper from both and makes a share
 * image, and writes each image to target/example. Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		Context ctx = App.getContext();
		// a photo in a frame (template 47), and a drawing with text on the plain note sheet (template 0)
		long photoNote = Notes.insert(KEY_SHEET_TYPE, 47, KEY_HUE_VALUE, 200, KEY_HAS_PHOTO, 1,
				KEY_TEXT, "Holidays", KEY_PAINT_COLOR, Color.WHITE, KEY_FONT_TYPE, 15, KEY_FONT_SIZE, 48);
		Notes.writePhoto(photoNote, Notes.solid(600, 400, 0xff2080c0));
		long drawingNote = Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 120, KEY_HAS_DRAWING, 1,
				KEY_TEXT, "Buy milk \u2615", KEY_PAINT_COLOR, Color.BLUE, KEY_FONT_TYPE, 2, KEY_FONT_SIZE, 40, KEY_FONT_ALIGN, 3);
		Notes.writeDrawing(drawingNote, Notes.path(Color.RED, 8f, 40, 350, 200, 300, 420, 380));

		DataAdapter dataAdapter = new DataAdapter().open(true);
		for (long id : new long[] {photoNote, drawingNote}) {
			Bitmap preview = DrawingHelpers.renderAndSaveNoteAndPreview(ctx, dataAdapter, dataAdapter.fetchSelfieCheckrNote(id));
			save("result_" + id, BitmapFactory.decodeFile(dataAdapter.getFileStreamPath(getResultFileName(id)).getPath()));
			save("preview_" + id, preview);
		}
		dataAdapter.close();

		DrawingHelpers.generateWallpaper(ctx, -1, 200, 2);
		save("wallpaper", ((BitmapDrawable) WallpaperManager.getInstance(ctx).getDrawable()).getBitmap());
		save("share_" + drawingNote, DrawingHelpers.getPoweredByFromResultBitmap(drawingNote));
	}

	private static void save(String name, Bitmap bitmap) throws Exception {
		File file = new File("target/example/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getPath() + " " + bitmap.getWidth() + " x " + bitmap.getHeight());
	}
}
