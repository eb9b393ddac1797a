package com.seltafen.fitness.ui.progress.progression

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.seltafen.fitness.theme.Colors

/** The progression graph in its plainest form: the values joined by a line, oldest to newest. */
class ProgressionGraphView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var values: List<Double> = emptyList()
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f; style = Paint.Style.STROKE }

    fun setValues(values: List<Double>) {
        this.values = values
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (values.isEmpty()) return
        paint.color = Colors.toolbar
        val min = values.min()
        val range = (values.max() - min).takeIf { it > 0 } ?: 1.0
        val stepX = if (values.size > 1) width.toFloat() / (values.size - 1) else 0f
        fun y(v: Double) = (height - (v - min) / range * height).toFloat()
        values.zipWithNext().forEachIndexed { i, (a, b) -> canvas.drawLine(i * stepX, y(a), (i + 1) * stepX, y(b), paint) }
        values.forEachIndexed { i, v -> canvas.drawCircle(i * stepX, y(v), 6f, paint) }
    }
}
