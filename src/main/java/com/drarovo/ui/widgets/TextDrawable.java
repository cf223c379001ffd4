/*
 * Paints a fixed string with an anti-aliased paint, in the gray_0 colour at 16 sp, centred on both
 * axes of its bounds. It reports the text's measured width and line height as its intrinsic size,
 * so layouts can size it like an icon.
 */
package com.drarovo.ui.widgets;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.drarovo.R;

/**
 * Draws a short text centred in its bounds, so a label can stand where an icon is expected.
 */
public class TextDrawable extends Drawable {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(Resources res, String text) {
        this.text = text;
        paint.setColor(res.getColor(R.color.gray_0));
        // A size in scaled pixels follows the user's font scale; for example, 16 sp at density 2
        // and font scale 1 is 32 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, res.getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        // Ascent is negative, so with ascent -30 and descent 8 the baseline lands 11 px below the
        // centre.
        Rect bounds = getBounds();
        // The baseline sits so that the text's vertical centre is the bounds' centre.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up, so a fractional text width is not clipped.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(paint.descent() - paint.ascent());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only the glyphs are painted and the rest of the bounds stays
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
