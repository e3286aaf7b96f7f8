package com.misatix.android.selfiecheckr;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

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

	static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
