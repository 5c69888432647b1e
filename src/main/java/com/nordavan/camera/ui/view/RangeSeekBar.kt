/*
 * Draws a two-thumb range bar and turns touches into a selected range within the absolute bounds.
 * valueToX and xToValue map between values and x over the width minus one thumb width at each end.
 * A press picks a thumb, each move clamps it against the other thumb and minShootTime, and the
 * listener hears the press, optionally the moves, and the release.
 */
package com.nordavan.camera.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Bar with two thumbs selecting a range of [absoluteMin]..[absoluteMax] (video time in ms). The
 * selection never gets shorter than [minShootTime].
 */
class RangeSeekBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class Thumb { MIN, MAX }

    interface OnRangeSeekBarChangeListener {
        fun onRangeSeekBarValuesChanged(bar: RangeSeekBar?, minValue: Long, maxValue: Long, action: Int, isMin: Boolean, pressedThumb: Thumb?)
    }

    private var absoluteMin = 0L
    private var absoluteMax = 0L
    private var selectedMin = 0L
    private var selectedMax = 0L
    private var pressedThumb: Thumb? = null
    private var listener: OnRangeSeekBarChangeListener? = null
    private val thumbWidth = 12 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Shortest selectable range, in the bar's units. */
    var minShootTime = 0L

    /** Whether the listener hears every move, not only press and release. */
    var isNotifyWhileDragging = false

    /**
     * Only this constructor sets the absolute bounds; the layout constructors leave both at 0,
     * which makes onTouchEvent ignore every touch.
     */
    constructor(context: Context, absoluteMin: Long, absoluteMax: Long) : this(context) {
        this.absoluteMin = absoluteMin
        this.absoluteMax = absoluteMax
        selectedMin = absoluteMin
        selectedMax = absoluteMax
    }

    fun setSelectedMinValue(value: Long) {
        // Clamping to selectedMax keeps min at or below max; minShootTime is applied only while
        // dragging, not here.
        selectedMin = value.coerceIn(absoluteMin, selectedMax)
        invalidate()
    }

    fun setSelectedMaxValue(value: Long) {
        selectedMax = value.coerceIn(selectedMin, absoluteMax)
        invalidate()
    }

    /**
     * min is clamped first and max is then clamped against the new min, so min 500 and max 200 on
     * a 0..1000 bar give 500..500.
     */
    fun setValues(min: Long, max: Long) {
        selectedMin = min.coerceIn(absoluteMin, absoluteMax)
        selectedMax = max.coerceIn(selectedMin, absoluteMax)
        invalidate()
    }

    fun setOnRangeSeekBarChangeListener(listener: OnRangeSeekBarChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (40 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val minX = valueToX(selectedMin)
        val maxX = valueToX(selectedMax)
        paint.color = Color.GRAY
        // The grey track fills the area between the thumb margins, the white bar shows the
        // selection, and each thumb is drawn just outside its end of the selection.
        canvas.drawRect(thumbWidth, height * 0.4f, width - thumbWidth, height * 0.6f, paint)
        paint.color = Color.WHITE
        canvas.drawRect(minX, height * 0.4f, maxX, height * 0.6f, paint)
        paint.color = Color.YELLOW
        canvas.drawRect(minX - thumbWidth, 0f, minX, height.toFloat(), paint)
        canvas.drawRect(maxX, 0f, maxX + thumbWidth, height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // An empty or inverted range has nothing to drag, so touches are not consumed.
        if (!isEnabled || absoluteMax <= absoluteMin) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A press away from both thumbs returns false, so the view receives no later
                // events from that gesture.
                pressedThumb = thumbAt(event.x) ?: return false
                parent?.requestDisallowInterceptTouchEvent(true)
                notifyListener(event.action)
            }
            MotionEvent.ACTION_MOVE -> if (pressedThumb != null) {
                moveThumb(event.x)
                if (isNotifyWhileDragging) {
                    notifyListener(event.action)
                }
            }
            // A cancel is reported as ACTION_UP, so listeners see a single release action in both
            // cases.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pressedThumb != null) {
                moveThumb(event.x)
                notifyListener(MotionEvent.ACTION_UP)
                pressedThumb = null
            }
        }
        return true
    }

    private fun moveThumb(x: Float) {
        val value = xToValue(x)
        if (pressedThumb == Thumb.MIN) {
            // The min thumb stops minShootTime below max but never goes under absoluteMin; with
            // bounds 0..10000, max 6000 and minShootTime 2000, it can reach at most 4000.
            selectedMin = value.coerceIn(absoluteMin, maxOf(absoluteMin, selectedMax - minShootTime))
        } else {
            // The same rule applies to the max thumb: with min 3000 and minShootTime 2000, it can
            // go no lower than 5000, and it is capped at absoluteMax.
            selectedMax = value.coerceIn(minOf(absoluteMax, selectedMin + minShootTime), absoluteMax)
        }
        invalidate()
    }

    private fun notifyListener(action: Int) {
        listener?.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax, action, pressedThumb == Thumb.MIN, pressedThumb)
    }

    /** The thumb within a thumb's width of x, the nearer one when both are. */
    private fun thumbAt(x: Float): Thumb? {
        val toMin = Math.abs(x - (valueToX(selectedMin) - thumbWidth / 2))
        val toMax = Math.abs(x - (valueToX(selectedMax) + thumbWidth / 2))
        return when {
            toMin <= thumbWidth * 2 && toMin <= toMax -> Thumb.MIN
            toMax <= thumbWidth * 2 -> Thumb.MAX
            else -> null
        }
    }

    private fun valueToX(value: Long): Float {
        // A span of at least 1 keeps the division finite when both bounds are equal.
        val span = (absoluteMax - absoluteMin).coerceAtLeast(1L)
        // With width 1000, thumbWidth 30 and bounds 0..10000, the value 5000 maps to 30 + 940 *
        // 5000 / 10000 = 500.
        return thumbWidth + (width - 2 * thumbWidth) * (value - absoluteMin) / span
    }

    private fun xToValue(x: Float): Long {
        val usable = (width - 2 * thumbWidth).coerceAtLeast(1f)
        val ratio = ((x - thumbWidth) / usable).coerceIn(0f, 1f)
        return absoluteMin + ((absoluteMax - absoluteMin) * ratio).toLong()
    }
}
