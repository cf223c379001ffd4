/*
 * Builds spanned text for two-line TextViews and caps EditText input length; neither helper keeps
 * state.
 */
package com.drarovo.audit.utils

import android.graphics.Typeface
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.widget.EditText

object UIUtil {

    /**
     * Returns an empty string for a null firstLine. Without secondLine the single line uses
     * singleLineColor. With it, the text is firstLine, a newline, then secondLine, and both lines
     * use firstLineColor.
     */
    @JvmStatic
    fun createTwoLineTextViewContent(firstLine: String?, secondLine: String, firstLineColor: Int, singleLineColor: Int, firstLineScale: Float = 1.2f, secondLineScale: Float = 0.9f): SpannableString {
        if (firstLine == null) return SpannableString("")
        var content = SpannableString(firstLine)
        if (!TextUtils.isEmpty(secondLine)) {
            // For single-line inputs, trimIndent leaves firstLine, one newline, then secondLine.
            // For "Audit" and "3 items" the length is 13: line one spans 0 to 5, line two 6 to 13,
            // and the newline has no span.
            val twoLineText = """
                $firstLine
                $secondLine
                """.trimIndent()
            content = SpannableString(twoLineText)

            // line1
            content.setSpan(StyleSpan(Typeface.NORMAL), 0, firstLine.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Exclusive ends keep text typed at a line's edges out of its style.
            content.setSpan(ForegroundColorSpan(firstLineColor), 0, firstLine.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(RelativeSizeSpan(firstLineScale), 0, firstLine.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // line2
            content.setSpan(StyleSpan(Typeface.NORMAL), firstLine.length + 1, twoLineText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Only the scale differs between lines: 1.2 above, 0.9 below by default.
            content.setSpan(ForegroundColorSpan(firstLineColor), firstLine.length + 1, twoLineText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(RelativeSizeSpan(secondLineScale), firstLine.length + 1, twoLineText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // line1
            content.setSpan(StyleSpan(Typeface.NORMAL), 0, firstLine.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The single line still uses firstLineScale.
            content.setSpan(ForegroundColorSpan(singleLineColor), 0, firstLine.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(RelativeSizeSpan(firstLineScale), 0, firstLine.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return content
    }

    fun setEditTextMaxLength(edt_text: EditText, maxLength: Int) {
        // Replaces every filter already set on the field with this one.
        edt_text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }


}
