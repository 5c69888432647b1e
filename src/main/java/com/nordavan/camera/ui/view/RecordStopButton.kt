/*
 * Button that passes each of its clicks on to a set of registered listeners and switches between
 * two animated backgrounds when its playing flag changes. It starts with the record drawable
 * shown, not animated, and playing false.
 */
package com.nordavan.camera.ui.view

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.nordavan.camera.R

class RecordStopButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AppCompatButton(context, attrs), View.OnClickListener {
    private val playDrawable = context.getDrawable(R.drawable.btn_record_stop_anim)!!
            as AnimatedVectorDrawable

    private val stopDrawable = context.getDrawable(R.drawable.btn_stop_record_anim)!!
            as AnimatedVectorDrawable
    /**
     * A set, so adding an equal listener twice still calls it once per click.
     */
    private val listeners = mutableSetOf<OnClickListener>()
    private var playing = false

    init {
        background = playDrawable
        setOnClickListener(this)
    }

    fun addOnClickListener(listener: OnClickListener) {
        listeners.add(listener)
    }

    override fun onClick(v: View) {
        for (l in listeners) {
            l.onClick(v)
        }
    }

    fun setPlaying(playing: Boolean) {
        // Returns early when the value is unchanged, so calling it again does not restart the
        // animation.
        if (this.playing == playing) {
            // Do nothing
            return
        }
        this.playing = playing
        if (playing) {
            background = playDrawable
            playDrawable.start()
        } else {
            background = stopDrawable
            stopDrawable.start()
        }
    }
}
