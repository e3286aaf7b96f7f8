package com.misatix.android.selfiecheckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stores notes the way the app's screens do: a row in DataAdapter's database, and the photo and
 * drawing files in its files folder.
 */
class Notes {

	/**
	 * Inserts a note created now, with the given column and value pairs; returns its id.
	 */
	static long insert(Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		values.put(DataAdapter.KEY_CREATED, System.currentTimeMillis());
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i+1];
			if (value instanceof String)
				values.put((String) columnsAndValues[i], (String) value);
			else
				values.put((String) columnsAndValues[i], ((Number) value).doubleValue());
		}
		new DataAdapter().open(true).close();	// creates the table
		SQLiteDatabase db = App.getContext().openOrCreateDatabase(DataAdapter.DATABASE_NAME, 0, null);
		try {
			return db.insert(DataAdapter.TABLE_NOTES, null, values);
		} finally {
			db.close();
		}
	}

	static DataAdapter.SelfieCheckrNoteInfo fetch(long id) {
		DataAdapter dataAdapter = new DataAdapter().open(true);
		try {
			return dataAdapter.fetchSelfieCheckrNote(id);
		} finally {
			dataAdapter.close();
		}
	}

	static Bitmap render(DataAdapter.SelfieCheckrNoteInfo... notes) {
		DataAdapter dataAdapter = new DataAdapter().open(true);
		try {
			return DrawingHelpers.renderSelfieCheckrNote(App.getContext(), dataAdapter, notes);
		} finally {
			dataAdapter.close();
		}
	}

	/**
	 * Renders and saves the note as the app does when a note is edited; returns the preview.
	 */
	static Bitmap save(long id) {
		DataAdapter dataAdapter = new DataAdapter().open(true);
		try {
			return DrawingHelpers.renderAndSaveNoteAndPreview(App.getContext(), dataAdapter, dataAdapter.fetchSelfieCheckrNote(id));
		} finally {
			dataAdapter.close();
		}
	}

	/**
	 * The image file of that name in DataAdapter's files folder.
	 */
	static Bitmap readFile(String name) {
		return BitmapFactory.decodeFile(new DataAdapter().getFileStreamPath(name).getPath());
	}

	static void writePhoto(long id, Bitmap photo) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new DataAdapter().getPhotoFile(id))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void writeDrawing(long id, DrawingHelpers.DrawingPath... paths) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new DataAdapter().getFileStreamPath(DataAdapter.getDrawingFileName(id))))) {
			out.writeObject(new ArrayList<>(Arrays.asList(paths)));
		}
	}

	static DrawingHelpers.DrawingPath path(int color, float width, float... xy) {
		DrawingHelpers.DrawingPath path = new DrawingHelpers.DrawingPath();
		path.paintColor = color;
		path.paintStrokeWidth = width;
		for (int i = 0; i + 3 < xy.length; i += 2)
			path.lines.add(new DrawingHelpers.Line(xy[i], xy[i+1], xy[i+2], xy[i+3]));
		return path;
	}

	static float hue(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[0];
	}

	static void assertHue(float expected, int color) {
		float distance = Math.abs(hue(color) - expected) % 360;
		assertTrue("hue of " + Integer.toHexString(color), Math.min(distance, 360 - distance) <= 8);
	}

	/**
	 * Asserts each channel of the colour within a few steps of expected.
	 */
	static void assertColor(int expected, int color) {
		for (int shift = 0; shift < 32; shift += 8)
			assertEquals(Integer.toHexString(color), (expected >>> shift) & 0xff, (color >>> shift) & 0xff, 3);
	}

	static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
