/*
 * Builds the styled text for a two-line view: a bold title enlarged to 1.2x, with an optional
 * smaller subtitle on its own line, each with its own color.
 */
package com.drarovo.fragments.embedded;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public class EmbedUtil {

    /**
     * Returns an empty SpannableString when text is null. A non-empty text2 gives a two-line
     * result; a null or empty text2 styles only text as a single line.
     */
    public static SpannableString createTwoLineTextViewContent(String text, String text2, int firstColor, int secondColor) {
        if (text == null)
            return new SpannableString("");

        SpannableString spannString = new SpannableString(text);
        if (!TextUtils.isEmpty(text2)) {
            // The two parts are joined with one newline, so the subtitle starts one character
            // after the title ends.
            String sumText = text + "\n" + text2;
            spannString = new SpannableString(sumText);

            spannString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannString.setSpan(new ForegroundColorSpan(firstColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannString.setSpan(new RelativeSizeSpan(1.2f), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Subtitle spans start at text.length() + 1 to skip the newline: for "Ab" and "cd",
            // sumText is "Ab\ncd", the title covers 0–2 and the subtitle covers 3–5.
            spannString.setSpan(new StyleSpan(Typeface.NORMAL), text.length() + 1, sumText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannString.setSpan(new ForegroundColorSpan(secondColor), text.length() + 1, sumText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannString.setSpan(new RelativeSizeSpan(0.9f), text.length() + 1, sumText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // With no subtitle, the lone line gets secondColor, not firstColor, but keeps the bold
            // 1.2x title styling.
            spannString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannString.setSpan(new ForegroundColorSpan(secondColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannString.setSpan(new RelativeSizeSpan(1.2f), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannString;
    }
}
