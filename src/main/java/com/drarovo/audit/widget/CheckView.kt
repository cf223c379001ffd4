/*
 * Each check() call runs a 600 ms animator from 0 to 1 that stores the fraction in progress and
 * redraws. onDraw turns that fraction into a partly swept circle and a partly drawn two-stroke
 * check. Both are drawn inside the largest centred square that fits the padded area, and nothing
 * is drawn while progress is 0.
 */
package com.drarovo.audit.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View

/**
 * A circle with a check mark that check() draws in, stroke by stroke.
 */
class CheckView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // 4 dp converted to pixels, so the stroke keeps the same apparent thickness at every
        // screen density.
        strokeWidth = 4 * resources.displayMetrics.density
        color = 0xFF4CAF50.toInt()
    }
    private val path = Path()
    private var progress = 0f

    fun check() {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 600
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progress == 0f) return
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        // Centres the square: in a 200×100 view with no padding, size is 100, left is 50 and top
        // is 0.
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2
        val inset = paint.strokeWidth
        // The circle is drawn during the first half of the animation, the check during the second.
        canvas.drawArc(left + inset, top + inset, left + size - inset, top + size - inset,
            -90f, 360f * minOf(1f, progress * 2), false, paint)
        if (progress > 0.5f) {
            path.reset()
            path.moveTo(left + size * 0.28f, top + size * 0.52f)
            path.lineTo(left + size * 0.44f, top + size * 0.68f)
            path.lineTo(left + size * 0.73f, top + size * 0.36f)
            val measure = PathMeasure(path, false)
            val partial = Path()
            // (progress - 0.5) * 2 maps the second half of the animation onto 0..1 of the path
            // length. At progress 0.75, half the length is drawn, which covers the short first
            // stroke and part of the second.
            measure.getSegment(0f, measure.length * (progress - 0.5f) * 2, partial, true)
            canvas.drawPath(partial, paint)
        }
    }
}
