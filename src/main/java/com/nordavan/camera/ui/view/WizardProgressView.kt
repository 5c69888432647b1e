/*
 * A three-step wizard header with a progress bar, two clickable labels and two step icons. step,
 * from 1 to 3, sets the bar and which label is green. completedStep, from 0 to 2, chooses each
 * icon's background: full green, empty green or gray. Both setters ignore values out of range and
 * values equal to the current one. Moving to step 1 or 2 also redraws the icons, because the
 * second icon depends on the current step. Clicks on the labels report 1 or 2 to tabClickListener.
 */
package com.nordavan.camera.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.nordavan.camera.R

class WizardProgressView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    /**
     * Drawables and colors are resolved once on first use and reused; in case 2 both icons get the
     * same greenFullCircle instance.
     */
    private val greenEmptyCircleLazy = lazy(LazyThreadSafetyMode.NONE) { resources.getDrawable(R.drawable.shape_green_empty_circle, context.theme) }
    private val greenEmptyCircle by greenEmptyCircleLazy

    private val grayCircleLazy = lazy(LazyThreadSafetyMode.NONE) { resources.getDrawable(R.drawable.shape_gray_circle, context.theme) }
    private val grayCircle by grayCircleLazy

    private val greenFullCircleLazy = lazy(LazyThreadSafetyMode.NONE) { resources.getDrawable(R.drawable.shape_green_full_circle, context.theme) }
    private val greenFullCircle by greenFullCircleLazy

    private val greenTextLazy = lazy(LazyThreadSafetyMode.NONE) { ContextCompat.getColor(context, R.color.colorAccent) }
    private val greenText by greenTextLazy

    private val grayTextLazy = lazy(LazyThreadSafetyMode.NONE) { ContextCompat.getColor(context, R.color.text_material_light) }
    private val grayText by grayTextLazy

    /**
     * Accepts 0 to 2, so 3 or -1 is dropped. init never draws the icons, so they keep whatever the
     * layout gives them until this value or step changes.
     */
    var completedStep: Int = 0
        set(value) {
            if (value < 0 || value > 2) {
                return
            }

            if (field == value) {
                return
            }

            field = value
            updateCompletedIcons(field)
        }

    /**
     * Accepts 1 to 3. Step 3 greys both labels and leaves the icons as they are.
     */
    var step: Int = 1
        set(value) {
            if (value < 1 || value > 3) {
                return
            }

            if (field == value) {
                return
            }

            field = value
            updateStepIndicator(field)
        }

    var tabClickListener: OnTabClickListener? = null

    interface OnTabClickListener {
        fun onTabClick(position: Int)
    }

    /**
     * Positions are reported from 1, not 0, and a click with no listener does nothing. The
     * starting colors match step 1.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.wizard_progress_view, this, true)

        findViewById<TextView>(R.id.txtOne).setOnClickListener {
            if (tabClickListener != null) {
                tabClickListener?.onTabClick(1)
            }
        }

        findViewById<TextView>(R.id.txtTwo).setOnClickListener {
            if (tabClickListener != null) {
                tabClickListener?.onTabClick(2)
            }
        }

        findViewById<TextView>(R.id.txtOne).setTextColor(greenText)
        findViewById<TextView>(R.id.txtTwo).setTextColor(grayText)
    }

    /**
     * The step is used directly as progress, so step 2 gives progress 2 on whatever maximum the
     * layout sets.
     */
    private fun updateStepIndicator(step: Int) {
        val progressWizard = findViewById<ProgressBar>(R.id.progressWizard)
        progressWizard.progress = step

        when (step) {
            1 -> {
                findViewById<TextView>(R.id.txtOne).setTextColor(greenText)
                findViewById<TextView>(R.id.txtTwo).setTextColor(grayText)
                updateCompletedIcons(completedStep)
            }

            2 -> {
                findViewById<TextView>(R.id.txtOne).setTextColor(grayText)
                findViewById<TextView>(R.id.txtTwo).setTextColor(greenText)
                updateCompletedIcons(completedStep)
            }

            3 -> {
                findViewById<TextView>(R.id.txtOne).setTextColor(grayText)
                findViewById<TextView>(R.id.txtTwo).setTextColor(grayText)
            }
        }
    }

    /**
     * Reads the step property, not a parameter. With completedStep 1, step 1 gives a full first
     * icon and a gray second one. Step 2 turns the second icon empty green, marking it as current.
     */
    private fun updateCompletedIcons(completedStep: Int) {
        when (completedStep) {
            0 -> {
                findViewById<View>(R.id.wizardIcon1).background = greenEmptyCircle
                findViewById<View>(R.id.wizardIcon2).background = grayCircle

            }

            1 -> {
                findViewById<View>(R.id.wizardIcon1).background = greenFullCircle
                findViewById<View>(R.id.wizardIcon2).background = if (step == 1) grayCircle else greenEmptyCircle
            }

            2 -> {
                findViewById<View>(R.id.wizardIcon1).background = greenFullCircle
                findViewById<View>(R.id.wizardIcon2).background = greenFullCircle
            }
        }
    }
}
