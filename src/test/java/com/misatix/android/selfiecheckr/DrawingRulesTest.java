/*
 * Robolectric tests of the rules under DrawingHelpers' jobs: ageing of colours, hue shifting, the
 * serialized drawing format, frame masks, render failures and font fallback, clearing the
 * wallpaper and sizing it for a launcher, and photo-only notes. They call DrawingHelpers directly,
 * or go through the Notes test helper, and check exact pixels, HSV values within a tolerance, and
 * shared preferences. The serialization helpers at the end let one test rebuild an older byte
 * layout of a drawing path and read it back.
 */
package com.misatix.android.selfiecheckr;

import static com.misatix.android.selfiecheckr.DataAdapter.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules and error paths that DrawingHelpers' jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingRulesTest {

	private final Context ctx = App.getContext();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

	@Test
	public void ageingFadesColoursExceptAtAgeZero() {
		// Opaque black aged ten days is expected to come out as red 91 and alpha 218.
		int aged = DrawingHelpers.getAgedColor(0xff000000, 10);
		assertEquals(91, Color.red(aged));
		assertEquals(218, Color.alpha(aged));

		Bitmap canvas = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// At age 0, drawPaths draws the path in its exact colour, 0xff123456 at the line's middle.
		DrawingHelpers.drawPaths(new Canvas(canvas), new ArrayList<>(Arrays.asList(Notes.path(0xff123456, 8f, 10, 50, 90, 50))), 0, false);
		assertEquals(0xff123456, canvas.getPixel(50, 50));

		// a note ten days old has a darker, duller sheet than a fresh one
		int fresh = Notes.render(Notes.fetch(Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 240, KEY_TEXT, "x"))).getPixel(440, 390);
		int old = Notes.render(Notes.fetch(Notes.insert(KEY_SHEET_TYPE, 0, KEY_HUE_VALUE, 240, KEY_TEXT, "x",
				KEY_CREATED, System.currentTimeMillis() - 10 * 86400000L))).getPixel(440, 390);
		float[] freshHsv = new float[3], oldHsv = new float[3];
		Color.colorToHSV(fresh, freshHsv);
		Color.colorToHSV(old, oldHsv);
		// At ten days the sheet's value is expected to drop by 215/255 and its saturation by
		// 80/130, within the given tolerances.
		assertEquals(freshHsv[2] * 215 / 255, oldHsv[2], 0.02);
		assertEquals(freshHsv[1] * 80 / 130, oldHsv[1], 0.03);
	}

	@Test
	public void colouringShiftsHueInFifteenDegreeStepsAndKeepsTranslucentGrey() {
		Bitmap red = Notes.solid(1, 1, 0xffff0000);
		// Red has hue 0; a shift of 40 lands on 45 and one of -20 on 345, so the shift is rounded
		// to a multiple of 15 and wrapped into 0 to 360.
		Notes.assertHue(45, DrawingHelpers.getColoredBitmap(red, 40, false, 255, 0).getPixel(0, 0));
		Notes.assertHue(345, DrawingHelpers.getColoredBitmap(red, -20, false, 255, 0).getPixel(0, 0));

		Bitmap greys = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		greys.setPixel(0, 0, 0xff808080);
		greys.setPixel(1, 0, 0x64808080);
		// The opaque grey is expected to take hue 200, saturation 128/255 and full value, while
		// the grey with alpha 0x64 keeps its exact colour.
		Bitmap coloured = DrawingHelpers.getColoredBitmap(greys, 200, true, 128, 0);
		float[] hsv = new float[3];
		Color.colorToHSV(coloured.getPixel(0, 0), hsv);
		assertEquals(200, hsv[0], 3);
		assertEquals(128 / 255f, hsv[1], 0.02);
		assertEquals(1f, hsv[2], 0.01);
		Notes.assertColor(greys.getPixel(1, 0), coloured.getPixel(1, 0));
	}

	@Test
	public void drawingPathReadsOldAndVersionedFormats() throws Exception {
		// A colour with alpha 0x80 and a 3 px stroke must survive the round trip through
		// serialization.
		DrawingHelpers.DrawingPath path = Notes.path(0x80336699, 3f, 1, 2, 3, 4);
		DrawingHelpers.DrawingPath read = (DrawingHelpers.DrawingPath) readBack(serialize(path));
		assertEquals(0x80336699, read.paintColor);
		assertEquals(3f, read.paintStrokeWidth, 0);
		assertEquals(4f, read.lines.get(0).y1, 0);

		// the old format: only an opaque colour after the lines, in a 4-byte data block
		byte[] bytes = serialize(Notes.path(0xff336699, 3f, 1, 2, 3, 4));
		byte[] versioned = {0x77, 12, 0, 0, 0, 1, (byte) 0xff, 0x33, 0x66, (byte) 0x99};
		ByteArrayOutputStream old = new ByteArrayOutputStream();
		// Copies the bytes before the versioned block, writes the shorter block in its place, and
		// then copies the rest, skipping the block and the 4 bytes after it.
		int at = indexOf(bytes, versioned);
		old.write(bytes, 0, at);
		old.write(new byte[] {0x77, 4, (byte) 0xff, 0x33, 0x66, (byte) 0x99});
		old.write(bytes, at + versioned.length + 4, bytes.length - at - versioned.length - 4);
		read = (DrawingHelpers.DrawingPath) readBack(old.toByteArray());
		assertEquals(0xff336699, read.paintColor);
		// The older layout carries no stroke width, and the reader is expected to give 8.
		assertEquals(8f, read.paintStrokeWidth, 0);
		// The line coordinates still read correctly after the shorter block.
		assertEquals(3f, read.lines.get(0).x1, 0);
	}

	private static byte[] serialize(Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return bytes.toByteArray();
	}

	private static Object readBack(byte[] bytes) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}

	/**
	 * A plain sliding compare; when the part is absent it throws AssertionError, so the test fails
	 * at the search itself.
	 */
	private static int indexOf(byte[] bytes, byte[] part) {
		for (int i = 0; i + part.length <= bytes.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + part.length), part))
				return i;
		throw new AssertionError("not found");
	}

	@Test
	public void framedBitmapScalesLargeMaskAndFillsWindow() {
		// The mask is twice the sheet's size, and its black box from 40,40 to 160,120 maps to
		// 20,20 to 80,60 on the sheet; 50,40 falls inside and shows the green photo, 10,10 falls
		// outside and stays red.
		Bitmap sheet = Notes.solid(100, 80, Color.RED);
		Bitmap mask = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
		for (int x = 40; x < 160; x++)
			for (int y = 40; y < 120; y++)
				mask.setPixel(x, y, Color.BLACK);
		Bitmap framed = DrawingHelpers.getFramedBitmap(sheet, mask, Notes.solid(50, 50, Color.GREEN));
		assertEquals(Color.GREEN, framed.getPixel(50, 40));
		assertEquals(Color.RED, framed.getPixel(10, 10));
		// With no photo, the window is filled white.
		assertEquals(Color.WHITE, DrawingHelpers.getFramedBitmap(sheet, mask, null).getPixel(50, 40));
	}

	@Test
	public void renderFailsOnMissingNoteOrTemplateAndFallsBackToDefaultFont() {
		SelfieCheckrNoteInfo note = Notes.fetch(Notes.insert(KEY_SHEET_TYPE, 0, KEY_TEXT, "x"));
		// Rendering with a null second argument gives null.
		assertNull(Notes.render(note, null));

		// Sheet type 2 renders as null and sets templateWasUnavailable.
		assertNull(Notes.render(Notes.fetch(Notes.insert(KEY_SHEET_TYPE, 2, KEY_TEXT, "x"))));
		assertTrue(prefs.getBoolean("templateWasUnavailable", false));

		// A font file that can't be found must give the same pixels as font type 0 with no font
		// path.
		Bitmap missingFont = Notes.render(Notes.fetch(Notes.insert(KEY_SHEET_TYPE, 0, KEY_TEXT, "Font", KEY_FONT_TYPE, 20,
				KEY_FONT_PATH, "/nonexistent/font.ttf", KEY_PAINT_COLOR, Color.BLUE)));
		Bitmap defaultFont = Notes.render(Notes.fetch(Notes.insert(KEY_SHEET_TYPE, 0, KEY_TEXT, "Font", KEY_FONT_TYPE, 0,
				KEY_PAINT_COLOR, Color.BLUE)));
		assertTrue(missingFont.sameAs(defaultFont));
	}

	@Test
	public void wallpaperWithoutTilesIsClearedAndTwLauncherGetsScreenSize() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(ctx);
		// With 0 tiles the wallpaper is cleared to transparent and ourWallPaperPix is not set.
		DrawingHelpers.generateWallpaper(ctx, -1, 255, 0);
		assertFalse(prefs.contains("ourWallPaperPix"));
		assertEquals(0, ((BitmapDrawable) wallpaperManager.getDrawable()).getBitmap().getPixel(10, 10));

		long id = Notes.insert(KEY_SHEET_TYPE, 0, KEY_TEXT, "x");
		Notes.save(id);
		// a screen narrower than the current wallpaper: only that launcher's wallpaper takes the screen's size
		ShadowDisplay display = shadowOf(((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		// The display is made 200 px wide, narrower than the display metrics' width.
		display.setWidth(200);
		DrawingHelpers.generateWallpaper(ctx, id, 255, 1);
		// Before a home app is registered, the wallpaper keeps the display metrics' width, as the
		// assertion below checks.
		int width = ((BitmapDrawable) wallpaperManager.getDrawable()).getBitmap().getWidth();

		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.sec.android.app.twlauncher";
		launcher.activityInfo.name = "Launcher";
		// Registers that launcher's package as the home screen, which DetectHomeScreen.hasThatHome
		// then resolves.
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(home, launcher);
		DrawingHelpers.generateWallpaper(ctx, id, 255, 1);
		assertEquals(ctx.getResources().getDisplayMetrics().widthPixels, width);
		// With that launcher as home, the wallpaper takes the display's 200 px width.
		assertEquals(200, ((BitmapDrawable) wallpaperManager.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void photoOnlyNoteSavesPhotoWithoutRendering() throws Exception {
		// Sheet type -1 marks a photo-only note, which is saved from its photo without rendering a
		// sheet.
		long id = Notes.insert(KEY_SHEET_TYPE, -1, KEY_HAS_PHOTO, 1);
		Notes.writePhoto(id, Notes.solid(600, 400, 0xff2080c0));
		Bitmap returned = Notes.save(id);
		Bitmap result = Notes.readFile(getResultFileName(id));
		Bitmap preview = Notes.readFile(getPreviewFileName(id));
		// The result keeps the photo's full 600 px width.
		assertEquals(600, result.getWidth());
		assertEquals(150, preview.getWidth());	// sampled by 4: the largest power of two keeping both sides at least 96
		assertEquals(0xff2080c0, result.getPixel(300, 200));
		assertEquals(0xff2080c0, preview.getPixel(75, 50));
		// For a photo-only note, save returns the result, not the preview.
		assertTrue(returned.sameAs(result));
	}
}
