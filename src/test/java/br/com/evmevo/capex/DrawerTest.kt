/*
 * Checks under Robolectric that the task list's drawer shows the version, opens from a real tap on
 * the menu word, and that back first closes it and only then finishes the activity.
 */
package br.com.evmevo.capex

import android.os.Looper
import android.os.SystemClock
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerTest : StandInTest() {

    @Test
    fun `the drawer shows the version, opens from a tap on the menu button's word and closes on back before leaving`() {
        val list = launchSignedIn()
        val drawer = list.findViewById<DrawerLayout>(R.id.drawerLayout)
        assertEquals("Version 3.0", list.findViewById<TextView>(R.id.appVersion).text.toString())
        assertFalse(drawer.isDrawerOpen(Gravity.START))

        tapTheWord(list, "Menu")
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.START))

        // The first back only closes the open drawer, so the activity must not be finishing yet.
        list.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertFalse(list.isFinishing)

        list.onBackPressed()
        assertTrue(list.isFinishing)
    }

    /** A finger's tap on the middle of the view that shows [word], sent to the window as a touch. */
    private fun tapTheWord(list: RiaListActivity, word: String) {
        val found = ArrayList<View>()
        list.window.decorView.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT)
        // single throws unless exactly one view shows the word, so the tap cannot land on an
        // ambiguous target.
        val at = IntArray(2).also { found.single().getLocationInWindow(it) }
        // Location plus half the size gives the centre: a view at x 40 that is 100 wide is tapped
        // at x 90.
        val x = at[0] + found.single().width / 2f
        val y = at[1] + found.single().height / 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // DOWN then UP at the same point and time forms a tap rather than a drag.
            list.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        // Runs the click work posted to the main looper before the caller checks the drawer.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the drawer's slide as display frames would (each frame's draw calls computeScroll). */
    private fun settle(drawer: DrawerLayout) = repeat(60) {
        // Sixty frames of 16 ms move the paused clock forward by 960 ms, and each computeScroll
        // advances the slide to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer.computeScroll()
    }
}
