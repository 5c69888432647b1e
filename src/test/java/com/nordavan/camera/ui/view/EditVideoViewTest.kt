/*
 * Robolectric tests host the trim strip view inside a bare Activity and record its state, accept
 * and reject callbacks in local lists. The first test writes four small PNG frames and passes
 * their paths to the strip. It taps the strip to expand it and drags both handles. It then
 * accepts, expands again and rejects. The second test checks that an empty strip still expands on
 * a tap.
 */
package com.nordavan.camera.ui.view

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.nordavan.camera.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Trim strip job (issue 11): items, expand on a tap, handles moved by whole items, accept and reject. */
@RunWith(RobolectricTestRunner::class)
class EditVideoViewTest {

    /**
     * Runs main-looper tasks due within `ms` of fake time.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Backdates the down time by `heldMs`, so an ACTION_UP looks like the end of a touch held that
     * long. The y stays fixed at 10.
     */
    private fun touch(view: View, action: Int, x: Float, heldMs: Long = 0) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now - heldMs, now, action, x, 10f, 0))
    }

    @Test
    fun stripShowsItemsExpandsOnTapMovesHandlesByItemsAndReportsAcceptAndReject() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val strip = EditVideoView(activity)
        activity.setContentView(strip)
        val states = mutableListOf<Int>()
        val accepted = mutableListOf<Pair<Int, Int>>()
        var rejected = 0
        strip.setStateListener { states += it }
        strip.setAcceptListener { start, end -> accepted += start to end }
        strip.setRejectListener { rejected++ }

        // Four 8×8 PNG files in the activity's cache dir; only their paths go to the strip.
        val frames = (1..4).map { i ->
            File(activity.cacheDir, "frame$i.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
        }
        strip.setItems(frames)
        val list = strip.findViewById<RecyclerView>(R.id.recyclerView)
        // Polls up to 300 times, sleeping 10 ms and draining the main looper each round (about 3 s
        // at most). Items that arrive through a posted update get time to land, and the loop stops
        // early once all four are there.
        repeat(300) { if (list.adapter!!.itemCount < 4) { Thread.sleep(10); idle() } }
        assertEquals(4, list.adapter!!.itemCount)
        // All four items are laid out as children, so the handle positions below can be compared
        // with real item edges.
        assertEquals(4, list.childCount)

        // A 50 ms press released at x = 5 counts as a tap. The following second of fake time lets
        // the expansion finish, and the state listener reports 1.
        touch(list, MotionEvent.ACTION_UP, 5f, heldMs = 50)
        idle(1000)
        assertEquals(listOf(1), states)
        val start = strip.findViewById<View>(R.id.videoStart)
        assertEquals(View.VISIBLE, start.visibility)
        assertEquals(View.VISIBLE, strip.findViewById<View>(R.id.btnAccept).visibility)
        val itemWidth = list.getChildAt(0).width
        // When expanded, the start handle sits on the right edge of the first item.
        assertEquals(list.getChildAt(0).right.toFloat(), start.x)

        // A handle dropped about an item's width away moves by exactly one item, the way the finger went.
        touch(start, MotionEvent.ACTION_DOWN, start.x)
        // A drop 0.8 item widths to the right still moves the start handle one whole item, onto
        // item 1's right edge.
        touch(start, MotionEvent.ACTION_UP, start.x + itemWidth * 0.8f)
        assertEquals(list.getChildAt(1).right.toFloat(), start.x)
        val end = strip.findViewById<View>(R.id.videoEnd)
        touch(end, MotionEvent.ACTION_DOWN, end.x)
        // A drop 1.2 item widths to the left moves the end handle one whole item back, onto item
        // 2's left edge.
        touch(end, MotionEvent.ACTION_UP, end.x - itemWidth * 1.2f)
        assertEquals(list.getChildAt(2).left.toFloat(), end.x)

        strip.findViewById<View>(R.id.btnAccept).performClick()
        // Accept reports the pair (1, 2) for these handle positions and adds state 0 after the
        // earlier 1.
        assertEquals(listOf(1 to 2), accepted)
        assertEquals(listOf(1, 0), states)
        idle()

        // The tap expands the strip again so that the remove button can be clicked.
        touch(list, MotionEvent.ACTION_UP, 5f, heldMs = 50)
        strip.findViewById<View>(R.id.btnRemove).performClick()
        assertEquals(1, rejected)
        assertEquals(View.GONE, strip.findViewById<View>(R.id.btnRemove).visibility)
    }

    @Test
    fun aStripWithoutItemsExpandsOnTap() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val strip = EditVideoView(activity)
        activity.setContentView(strip)
        // The tap goes to the empty RecyclerView, so the expansion does not depend on any items
        // being laid out.
        touch(strip.findViewById(R.id.recyclerView), MotionEvent.ACTION_UP, 5f, heldMs = 50)
        idle(1000)
        assertEquals(View.VISIBLE, strip.findViewById<View>(R.id.btnAccept).visibility)
    }
}
