package br.com.evmevo.capex

import android.os.Looper
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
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
    fun `the drawer shows the version, opens from the menu icon and closes on back before leaving`() {
        val list = launchSignedIn()
        val drawer = list.findViewById<DrawerLayout>(R.id.drawerLayout)
        assertEquals("Version 3.0", list.findViewById<TextView>(R.id.appVersion).text.toString())
        assertFalse(drawer.isDrawerOpen(Gravity.START))

        list.findViewById<View>(R.id.imageView3).performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.START))

        list.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertFalse(list.isFinishing)

        list.onBackPressed()
        assertTrue(list.isFinishing)
    }

    /** Runs the drawer's slide as display frames would (each frame's draw calls computeScroll). */
    private fun settle(drawer: DrawerLayout) = repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer.computeScroll()
    }
}
