/*
 * Robolectric tests of DrawingHelpers' rendering, saving, wallpaper and share-image jobs. Each
 * test stores notes through the Notes test helper, renders or saves them, and then checks image
 * sizes, single pixels, hues and the shared preferences wallpaperId, wallpaperTiles,
 * wallpaperAlpha and ourWallPaperPix. The wallpaper the tests read back is the one DrawingHelpers
 * last set through WallpaperManager.
 */
package com.misatix.android.selfiecheckr;

import static com.misatix.android.selfiecheckr.DataAdapter.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One test a job of DrawingHelpers, through the app as the phone loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingHelpersTest {

	/**
	 * Robolectric builds the manifest's App and runs its onCreate before each test, so the static
	 * context is already set here.
	 */
	private final Context ctx = App.getContext();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

	/**
	 * Reads the current wallpaper as a bitmap; the cast expects WallpaperManager to hand back a
	 * BitmapDrawable.
	 */
	private static Bitmap wallpaper() {
		return ((BitmapDrawable) WallpaperManager.getInstance(App.getContext()).getDrawable()).getBitmap();
	}

	@Test
	public void rendersNoteInItsHueWithText() {
		// Notes.insert takes column keys and their values in pairs and returns the new note's id.
		long id = Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 240, KEY_TEXT, "Hello", KEY_PAINT_COLOR, Color.RED, KEY_FONT_SIZE, 60);
		Bitmap note = Notes.render(Notes.fetch(id));
		// A note on sheet type 0 renders at 458 x 407 px.
		assertEquals(458, note.getWidth());
		assertEquals(407, note.getHeight());
		Notes.assertHue(240, note.getPixel(440, 390));	// the note's hue, not the template's 58
		// Counts pixels exactly equal to the red paint in the box from 11,14 to 429,378; more than
		// 100 shows that the text was drawn in the note's paint colour.
		int paintPixels = 0;
		for (int x = 11; x < 11 + 418; x++)
			for (int y = 14; y < 14 + 364; y++)
				if (note.getPixel(x, y) == Color.RED)
					paintPixels++;
		assertTrue("text pixels: " + paintPixels, paintPixels > 100);
	}

	@Test
	public void showsPhotoInsideFrame() throws Exception {
		long id = Notes.insert(KEY_SHEET_TYPE, 47, KEY_HUE_VALUE, 300, KEY_HAS_PHOTO, 1, KEY_TEXT, "");
		// A 300 x 200 solid green photo, stored as the note's photo file.
		Notes.writePhoto(id, Notes.solid(300, 200, 0xff00c000));
		Bitmap note = Notes.render(Notes.fetch(id));
		// frame2's window is 83, 57, 293 x 293; its ring 20 px around it
		assertEquals(0xff00c000, note.getPixel(83 + 146, 57 + 146));
		// Two pixels inside the window's top left corner is still photo, so the photo fills the
		// window right to its edges.
		assertEquals(0xff00c000, note.getPixel(85, 59));
		// x 70 is 13 px left of the window at 83, inside the 20 px ring, which must be opaque and
		// tinted to the note's hue of 300.
		int ring = note.getPixel(70, 200);
		assertEquals(255, Color.alpha(ring));
		Notes.assertHue(300, ring);
	}

	@Test
	public void drawsDrawingAlongItsLine() throws Exception {
		long id = Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 58, KEY_HAS_DRAWING, 1);
		// A horizontal line from 50,300 to 400,300, 6 px wide; x 225 is its middle, and y 310 lies
		// 10 px off it, beyond the 3 px half width.
		Notes.writeDrawing(id, Notes.path(Color.BLUE, 6f, 50, 300, 400, 300));
		Bitmap note = Notes.render(Notes.fetch(id));
		Notes.assertColor(Color.BLUE, note.getPixel(225, 300));
		assertNotEquals(Color.BLUE & 0xffffff, note.getPixel(225, 310) & 0xffffff);

		// on a sheet twice masterSize wide, coordinates and stroke width double
		Bitmap big = Bitmap.createBitmap(916, 814, Bitmap.Config.ARGB_8888);
		// With the last flag set, the paths go onto a 916 x 814 canvas, twice 458 x 407: the line
		// moves to y 600, x 225 becomes 450, and the 12 px stroke still covers y 605, while
		// 225,300 stays transparent.
		DrawingHelpers.drawPaths(new Canvas(big), new ArrayList<>(Arrays.asList(Notes.path(Color.BLUE, 6f, 50, 300, 400, 300))), 0, true);
		assertEquals(Color.BLUE, big.getPixel(450, 600));
		assertEquals(Color.BLUE, big.getPixel(450, 605));
		assertEquals(0, big.getPixel(225, 300));
	}

	@Test
	public void savesResultAndPreviewAndRefreshesItsWallpaper() {
		long id = Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 120, KEY_TEXT, "Hi");
		// Marking this note as the wallpaper with one tile makes saving it also draw the wallpaper
		// again.
		prefs.edit().putLong("wallpaperId", id).putInt("wallpaperTiles", 1).putInt("wallpaperAlpha", 255).apply();
		Bitmap returned = Notes.save(id);
		Bitmap result = Notes.readFile(getResultFileName(id));
		Bitmap preview = Notes.readFile(getPreviewFileName(id));
		assertEquals(458, result.getWidth());
		float density = ctx.getResources().getDisplayMetrics().density;
		// The preview is 96 x 85 dp, so its pixel size follows the screen density.
		assertEquals((int) (96 * density), preview.getWidth());
		assertEquals((int) (85 * density), preview.getHeight());
		// Saving returns the preview it wrote.
		assertTrue(returned.sameAs(preview));

		Bitmap wallpaper = wallpaper();
		int middle = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
		assertEquals(255, Color.alpha(middle));
		Notes.assertHue(120, middle);
		// ourWallPaperPix must hold the wallpaper's pixel at 299,299, as recorded when the
		// wallpaper was set.
		assertEquals(wallpaper.getPixel(299, 299), prefs.getInt("ourWallPaperPix", 1));
	}

	@Test
	public void tilesWallpaperWithNewestNotesOnTop() {
		// Created 1000 ms before the other note, so the newest-first order is certain.
		long older = Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 0, KEY_TEXT, "old", KEY_CREATED, System.currentTimeMillis() - 1000);
		long newer = Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 240, KEY_TEXT, "new");
		Notes.save(older);
		Notes.save(newer);
		// Id -1, alpha 255 and 2 tiles: a wallpaper from the saved notes rather than from one of
		// them.
		DrawingHelpers.generateWallpaper(ctx, -1, 255, 2);
		Bitmap wallpaper = wallpaper();
		// two notes on a portrait screen: one column, the newest on top
		Notes.assertHue(240, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 4));
		Notes.assertHue(0, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() * 3 / 4));
		assertEquals(wallpaper.getPixel(299, 299), prefs.getInt("ourWallPaperPix", 1));
	}

	@Test
	public void wallpaperReplacedByAnotherAppTurnsTilesOff() throws Exception {
		shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		long id = Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 200, KEY_TEXT, "mine");
		Notes.save(id);
		prefs.edit().putLong("wallpaperId", id).putInt("wallpaperTiles", 1).apply();
		DrawingHelpers.generateWallpaper(ctx, id, 255, 1);
		// While the wallpaper is still the app's own, the check leaves both preferences as they
		// were.
		DrawingHelpers.checkWallpaperCompetence();
		assertEquals(id, prefs.getLong("wallpaperId", 0));
		assertEquals(1, prefs.getInt("wallpaperTiles", 0));

		// Once another image replaces the wallpaper, the check sets wallpaperId to -1 and
		// wallpaperTiles to 0.
		WallpaperManager.getInstance(ctx).setBitmap(Notes.solid(600, 600, Color.MAGENTA));
		DrawingHelpers.checkWallpaperCompetence();
		assertEquals(-1, prefs.getLong("wallpaperId", 0));
		assertEquals(0, prefs.getInt("wallpaperTiles", 1));
	}

	@Test
	public void shareImageAddsPoweredByStrip() {
		long id = Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 58, KEY_TEXT, "share me");
		Notes.save(id);
		Bitmap result = Notes.readFile(getResultFileName(id));
		Bitmap share = DrawingHelpers.getPoweredByFromResultBitmap(id);
		assertEquals(result.getWidth(), share.getWidth());
		// The share image is the result with a 50 px strip added below it.
		assertEquals(result.getHeight() + 50, share.getHeight());
		// The part above the strip is the result, copied pixel for pixel.
		assertEquals(result.getPixel(200, 300), share.getPixel(200, 300));
		int marked = 0;
		// Counts non-white pixels in the strip only; over 500 shows that something is drawn on it.
		for (int x = 0; x < share.getWidth(); x++)
			for (int y = result.getHeight(); y < share.getHeight(); y++)
				if (share.getPixel(x, y) != Color.WHITE)
					marked++;
		assertTrue("strip pixels: " + marked, marked > 500);
	}
}
