/*
 * Keeps each note as one row of a single SQLite table, and its result, preview, photo and drawing
 * files under names built from the note's id in the app's private files folder. A DataAdapter
 * takes the context from App, and open() must run before any query, because only open() sets db;
 * close() releases it again. fetchSelfieCheckrNote and createSelfieCheckrNoteInfoFromCursor turn a
 * row into a read-only SelfieCheckrNoteInfo. The file helpers map an id to a name and open streams
 * on it, and getPathsFromDrawingFile reads a drawing back as a serialized list.
 */
package com.misatix.android.selfiecheckr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Stores the notes: a row per note in one SQLite table, and the note's files (result, preview,
 * photo and drawing) in the app's files folder.
 */
public class DataAdapter {

	private static final String TAG = "DataAdapter";

	/**
	 * The name and version go to DatabaseHelper, which creates the table on first open; onUpgrade
	 * does nothing, so a raised version runs no change on an existing table.
	 */
	static final String DATABASE_NAME = "selfiecheckr.db";
	static final int DATABASE_VERSION = 1;
	static final String TABLE_NOTES = "notes";

	/**
	 * Android's cursor adapters look for a column named "_id", and this key also serves as the
	 * autoincrement primary key.
	 */
	static final String KEY_ID = "_id";
	static final String KEY_SHEET_TYPE = "sheetType";
	static final String KEY_HUE_VALUE = "hueValue";
	static final String KEY_SOLID_COLOR = "solidColor";
	static final String KEY_TARGET_SATURATION = "targetSaturation";
	static final String KEY_PAINT_COLOR = "paintColor";
	static final String KEY_FONT_TYPE = "fontType";
	static final String KEY_FONT_SIZE = "fontSize";
	static final String KEY_FONT_ALIGN = "fontAlign";
	static final String KEY_FONT_PATH = "fontPath";
	static final String KEY_TEXT = "text";
	static final String KEY_HAS_PHOTO = "hasPhoto";
	static final String KEY_SCALED_PHOTO = "scaledPhoto";
	static final String KEY_PHOTO_ANGLE = "photoAngle";
	static final String KEY_PHOTO_CENTER_X = "photoCenterX";
	static final String KEY_PHOTO_CENTER_Y = "photoCenterY";
	static final String KEY_PHOTO_SCALE = "photoScale";
	static final String KEY_HAS_DRAWING = "hasDrawing";
	static final String KEY_CREATED = "created";	// creation time in milliseconds

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column defaults fill anything an insert leaves out: paint colour -16777216 is
			// 0xff000000, opaque black, font size 40, align 1 and photo scale 1. The created
			// column has no default, so every insert must supply it; fontPath and text are the
			// only columns that may hold null.
			db.execSQL("CREATE TABLE " + TABLE_NOTES + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_SHEET_TYPE + " INTEGER NOT NULL DEFAULT 0, " + KEY_HUE_VALUE + " INTEGER NOT NULL DEFAULT 0, "
					+ KEY_SOLID_COLOR + " INTEGER NOT NULL DEFAULT 0, " + KEY_TARGET_SATURATION + " INTEGER NOT NULL DEFAULT 0, "
					+ KEY_PAINT_COLOR + " INTEGER NOT NULL DEFAULT -16777216, " + KEY_FONT_TYPE + " INTEGER NOT NULL DEFAULT 0, "
					+ KEY_FONT_SIZE + " INTEGER NOT NULL DEFAULT 40, " + KEY_FONT_ALIGN + " INTEGER NOT NULL DEFAULT 1, "
					+ KEY_FONT_PATH + " TEXT, " + KEY_TEXT + " TEXT, " + KEY_HAS_PHOTO + " INTEGER NOT NULL DEFAULT 0, "
					+ KEY_SCALED_PHOTO + " INTEGER NOT NULL DEFAULT 0, " + KEY_PHOTO_ANGLE + " REAL NOT NULL DEFAULT 0, "
					+ KEY_PHOTO_CENTER_X + " REAL NOT NULL DEFAULT 0, " + KEY_PHOTO_CENTER_Y + " REAL NOT NULL DEFAULT 0, "
					+ KEY_PHOTO_SCALE + " REAL NOT NULL DEFAULT 1, " + KEY_HAS_DRAWING + " INTEGER NOT NULL DEFAULT 0, "
					+ KEY_CREATED + " INTEGER NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Taken from App in the constructor, so App.onCreate must have run before any DataAdapter is
	 * made.
	 */
	private final Context context;
	/**
	 * Both stay null until open(); a query method called before it throws a NullPointerException.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public DataAdapter() {
		context = App.getContext();
	}

	/**
	 * Opens the database, writable or else read-only.
	 */
	public DataAdapter open(boolean writable) {
		// Each open() builds a new helper, and close() closes only the latest one, so pair each
		// open() with one close().
		dbHelper = new DatabaseHelper(context);
		db = writable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
		return this;
	}

	public void close() {
		// The null check lets close() run even when open() never did.
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * All notes, oldest first.
	 */
	public Cursor fetchAllSelfieCheckrNotesSorted() {
		// Sorts by creation time, and then by id, so notes created in the same millisecond still
		// come back in a fixed order.
		return db.query(TABLE_NOTES, null, null, null, null, null, KEY_CREATED + " ASC, " + KEY_ID + " ASC");
	}

	public SelfieCheckrNoteInfo fetchSelfieCheckrNote(long id) {
		// The id goes in as a bound argument rather than into the SQL text.
		Cursor cursor = db.query(TABLE_NOTES, null, KEY_ID + " = ?", new String[] {String.valueOf(id)}, null, null, null);
		try {
			// Gives null when no row has that id; the finally block closes the cursor even if
			// reading the row throws.
			return cursor.moveToFirst() ? createSelfieCheckrNoteInfoFromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The note in the cursor's current row.
	 */
	public static SelfieCheckrNoteInfo createSelfieCheckrNoteInfoFromCursor(Cursor cursor) {
		SelfieCheckrNoteInfo info = new SelfieCheckrNoteInfo();
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
		// so the cursor must carry every column, as a query with null columns does.
		info.id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));
		info.sheetType = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_SHEET_TYPE));
		info.hueValue = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_HUE_VALUE));
		// Booleans are stored as integers; any nonzero value reads as true.
		info.solidColor = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_SOLID_COLOR)) != 0;
		info.targetSaturation = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TARGET_SATURATION));
		info.paintColor = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_PAINT_COLOR));
		info.fontType = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_FONT_TYPE));
		info.fontSize = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_FONT_SIZE));
		info.fontAlign = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_FONT_ALIGN));
		info.fontPath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FONT_PATH));
		info.text = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT));
		info.hasPhoto = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_HAS_PHOTO)) != 0;
		info.scaledPhoto = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_SCALED_PHOTO)) != 0;
		// The REAL columns are read back as float.
		info.photoAngle = cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_PHOTO_ANGLE));
		info.photoCenterX = cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_PHOTO_CENTER_X));
		info.photoCenterY = cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_PHOTO_CENTER_Y));
		info.photoScale = cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_PHOTO_SCALE));
		info.hasDrawing = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_HAS_DRAWING)) != 0;
		info.created = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CREATED));
		return info;
	}

	/**
	 * All four names come from the id alone; for id 7 they are result_7.png, preview_7.png,
	 * photo_7.jpg and drawing_7.ser.
	 */
	public static String getResultFileName(long id) {
		return "result_" + id + ".png";
	}

	static String getPreviewFileName(long id) {
		return "preview_" + id + ".png";
	}

	public static String getPhotoFileName(long id) {
		return "photo_" + id + ".jpg";
	}

	static String getDrawingFileName(long id) {
		return "drawing_" + id + ".ser";
	}

	/**
	 * Resolves a bare name inside the app's files folder; the file need not exist.
	 */
	public File getFileStreamPath(String name) {
		return context.getFileStreamPath(name);
	}

	public String getDataPath() {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * MODE_PRIVATE replaces any earlier file of that name.
	 */
	public FileOutputStream openResultFileOutput(long id) throws FileNotFoundException {
		return context.openFileOutput(getResultFileName(id), Context.MODE_PRIVATE);
	}

	public FileOutputStream openPreviewFileOutput(long id) throws FileNotFoundException {
		return context.openFileOutput(getPreviewFileName(id), Context.MODE_PRIVATE);
	}

	/**
	 * Throws FileNotFoundException when the note has no photo file.
	 */
	public FileInputStream openPhotoFileInput(long id) throws FileNotFoundException {
		return context.openFileInput(getPhotoFileName(id));
	}

	public File getPhotoFile(long id) {
		return getFileStreamPath(getPhotoFileName(id));
	}

	/**
	 * The drawing stored in the note's drawing file, or null when there is none or it can't be read.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<DrawingHelpers.DrawingPath> getPathsFromDrawingFile(long id) {
		// Stays null when opening the file fails, so the finally block then skips close().
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(getDrawingFileName(id)));
			// The cast is unchecked; a file holding some other type fails here with a
			// ClassCastException, which the catch below turns into null.
			return (ArrayList<DrawingHelpers.DrawingPath>) in.readObject();
		} catch (Exception e) {
			Log.d(TAG, "getPathsFromDrawingFile(): " + e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * One note, as read from its row.
	 */
	public static class SelfieCheckrNoteInfo {
		/**
		 * Private fields with no setters: only createSelfieCheckrNoteInfoFromCursor, in the
		 * enclosing class, fills them.
		 */
		private long id;
		private int sheetType;
		private int hueValue;
		private boolean solidColor;
		private int targetSaturation;
		private int paintColor;
		private int fontType;
		private int fontSize;
		private int fontAlign;
		private String fontPath;
		private String text;
		private boolean hasPhoto;
		private boolean scaledPhoto;
		private float photoAngle;
		private float photoCenterX;
		private float photoCenterY;
		private float photoScale;
		private boolean hasDrawing;
		private long created;

		public long getId() { return id; }
		public int getSheetType() { return sheetType; }		// -1: a photo-only note
		public int getHueValue() { return hueValue; }
		public boolean hasSolidColor() { return solidColor; }
		public int getTargetSaturation() { return targetSaturation; }
		public int getPaintColor() { return paintColor; }
		public int getFontType() { return fontType; }
		public int getFontSize() { return fontSize; }
		public int getFontAlign() { return fontAlign; }
		public String getFontPath() { return fontPath; }	// an external font file, or null
		public String getText() { return text; }
		public boolean hasPhoto() { return hasPhoto; }
		public boolean hasScaledPhoto() { return scaledPhoto; }
		public float getPhotoAngle() { return photoAngle; }
		public float getPhotoCenterX() { return photoCenterX; }	// in masterSize pixels
		public float getPhotoCenterY() { return photoCenterY; }
		public float getPhotoScale() { return photoScale; }
		public boolean hasDrawing() { return hasDrawing; }

		/**
		 * The days since the note was created.
		 */
		public float getAgeInDays() {
			// Divides by the milliseconds in a day as a float; a note created 129600000 ms ago is
			// 1.5 days old, and a creation time in the future gives a negative age.
			return (System.currentTimeMillis() - created) / 86400000f;
		}
	}
}
