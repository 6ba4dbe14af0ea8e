package io.rong.toolkit.emoticon;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

/**
 * Emoji are the Unicode characters themselves; in the input they are shown a little larger than
 * the text around them.
 */
public class Emoji {

    /** The emoticons the picker offers: U+1F600 to U+1F64F. */
    static final int FIRST = 0x1F600, LAST = 0x1F64F;

    private static boolean isEmoji(int codePoint) {
        return codePoint >= 0x1F300 && codePoint <= 0x1FAFF || codePoint >= 0x2600 && codePoint <= 0x27BF;
    }

    /** True when the text holds an emoji. */
    public static boolean isEmoji(String text) {
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            if (isEmoji(text.codePointAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The text with a size span over each emoji. */
    public static CharSequence ensure(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            if (isEmoji(text.codePointAt(i))) {
                spannable.setSpan(new RelativeSizeSpan(1.2f), i, text.offsetByCodePoints(i, 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
