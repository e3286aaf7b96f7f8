package com.misatix.android.selfiecheckr;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Shows the emoji in a note's text as images.
 */
public class EmojiSupport {

	/**
	 * The text with every emoji covered by an ImageSpan of size x size px. Null text gives an
	 * empty text.
	 */
	public static CharSequence getEmotifiedText(String text, int size) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		for (int i = 0; i < builder.length(); ) {
			int codePoint = Character.codePointAt(builder, i);
			int end = i + Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				Drawable emoji = App.getContext().getResources().getDrawable(R.drawable.emoji, null);
				emoji.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(emoji), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i = end;
		}
		return builder;
	}

	// the Unicode emoji blocks: miscellaneous symbols and dingbats, pictographs, emoticons,
	// transport and map symbols, supplemental and extended pictographs
	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x2600 && codePoint <= 0x27BF) || (codePoint >= 0x1F300 && codePoint <= 0x1F64F)
				|| (codePoint >= 0x1F680 && codePoint <= 0x1F6FF) || (codePoint >= 0x1F900 && codePoint <= 0x1FAFF);
	}
}
