package com.misatix.android.selfiecheckr;

/**
 * Only the colour conversion of the sheet colour screen; the screen itself is not part of this work.
 */
public class ChooseSheetColorActivity {

	/**
	 * The ARGB colour of hue h in degrees (360 is 0), saturation s and value v (0..255) with the
	 * given alpha. The inverse of the RGB to HSV conversion in DrawingHelpers.
	 */
	public static int getColorFromHSV(int h, int s, int v, int alpha) {
		h = (h % 360 + 360) % 360;
		int max = v, min = v - v*s/255;
		int rising = min + (max - min)*(h % 60)/60, falling = max - (max - min)*(h % 60)/60;
		int red, green, blue;
		switch (h / 60) {
			case 0: red = max; green = rising; blue = min; break;
			case 1: red = falling; green = max; blue = min; break;
			case 2: red = min; green = max; blue = rising; break;
			case 3: red = min; green = falling; blue = max; break;
			case 4: red = rising; green = min; blue = max; break;
			default: red = max; green = min; blue = falling; break;
		}
		return (alpha << 24) | ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
	}
}
