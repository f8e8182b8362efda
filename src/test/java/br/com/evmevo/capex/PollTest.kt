/*
 * Checks the task list's periodic sync by moving the main looper forward one minute at a time with
 * tick(). setOnline swaps the active network's capabilities so the poll's connectivity check
 * passes or fails. The tests then wait until the DAO counts and RecyclerView rows match the
 * StandIns backend. expectedAssigned builds the expected row order from the server data, so the
 * redraw is compared label by label and in order.
 */
package br.com.evmevo.capex

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import br.com.evmevo.capex.localdb.CapexUserDao
import br.com.evmevo.capex.retrofit.Auth
import br.com.evmevo.capex.retrofit.RetrofitInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standins.StandIns
import java.time.Duration

/** The one-minute poll while the task list is shown. */
class PollTest : StandInTest() {

    @Test
    fun pollSyncsBothListsInFullAndRedrawsThemNewestFirst() {
        // Going online before launch means the first tick's poll is not skipped.
        setOnline(true)
        val list = launchSignedIn()
        val assigned = recycler(list, R.id.layoutTasksPageAssignedToMe)
        val associated = recycler(list, R.id.layoutTasksPageAssociatedToMe)
        tick()
        // The assigned rows must equal the server's list exactly and in order, and the associated
        // adapter must reach 27 rows.
        waitUntil { numbers(assigned) == expectedAssigned() && associated.adapter!!.itemCount == 27 }
        // The cache holds the whole of both lists, not just a first page.
        assertEquals(25, dao.countAssignedToMe())
        assertEquals(27, dao.countAssociatedToMe())

        // Between polls jdoe approves RIA 10001 and asmith hands RIA 20001 to jdoe.
        val api = RetrofitInitializer.apiServer
        // jdoe's token is saved because the calls below switch Auth.authtoken to act as asmith.
        // Restoring it makes the next poll run as jdoe again.
        val jdoeToken = Auth.authtoken
        assertTrue(api.putUserTaskAction(StandIns.backend.serialNumberOf("10001")!!, "Approve", "jdoe", "", "ok").execute().isSuccessful)
        Auth.authtoken = StandIns.sso.tokenFor("asmith")
        // jdoe's approval takes one task away and asmith's hand-over adds one, so the assigned
        // count stays at 25 while its contents change.
        assertTrue(api.putUserTaskAction(StandIns.backend.serialNumberOf("20001")!!, "Additional Reviewer Required", "asmith", "jdoe", "please review").execute().isSuccessful)
        Auth.authtoken = jdoeToken

        // The second poll must replace rows, not only append them, so the redraw matches the new
        // server list in its new order.
        tick()
        waitUntil { numbers(assigned) == expectedAssigned() }
        assertTrue(numbers(assigned).contains("Project ID - 2019-EUR-0031"))
        assertFalse(numbers(assigned).contains("Project ID - 2019-SAZ-0001"))
        assertEquals(25, dao.countAssignedToMe())
        assertEquals(27, associated.adapter!!.itemCount)
    }

    @Test
    fun pollSignsOutWhenAccessIsDenied() {
        setOnline(true)
        val list = launchSignedIn()
        // Only the in-memory token is revoked, so the poll's call is rejected while the stored
        // token stays untouched.
        Auth.authtoken = "revoked-token"
        tick()
        waitUntil { CapexUserDao(app).getUser().userNetworkId.isEmpty() }
        // Sign-out must also clear the cached task summaries, not only the user.
        waitUntil { dao.countUserTaskSummary() == 0 }
        // signOut starts both screens from RiasTask's worker thread: wait until both are there.
        val started = mutableListOf<Intent>()
        // Each nextStartedActivity call removes one intent. The intents are collected across polls
        // because the two screens may be started at different moments and in either order, which
        // is why the next line compares sets.
        waitUntil { shadowOf(list).nextStartedActivity?.let { started += it }; started.size == 2 }
        assertEquals(setOf(LoginActivity::class.java.name, SsoActivity::class.java.name), started.map { it.component!!.className }.toSet())
        val sso = started.first { it.component!!.className == SsoActivity::class.java.name }
        assertEquals("Access denied by Capex 360", sso.getStringExtra("message_param"))
        // The log-out page's address is passed in login_url_param.
        assertEquals(app.getString(R.string.azure_sso_log_out_url), sso.getStringExtra("login_url_param"))
    }

    @Test
    fun pollSkipsAMinuteOfflineAndResumesOnline() {
        // Launching before any setOnline call leaves Robolectric's default network, which has no
        // validated internet.
        val list = launchSignedIn()
        val associated = recycler(list, R.id.layoutTasksPageAssociatedToMe)
        setOnline(false)
        tick()
        // Five more seconds give any work posted by the skipped poll time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The counts stay at what the launch's own load cached: 10 assigned and none associated.
        // The assigned adapter reports 11 items for those 10 tasks.
        assertEquals(10, dao.countAssignedToMe())
        assertEquals(0, dao.countAssociatedToMe())
        assertEquals(11, recycler(list, R.id.layoutTasksPageAssignedToMe).adapter!!.itemCount)

        setOnline(true)
        tick()
        // Once online, the next tick's poll fetches the associated list as well.
        waitUntil { associated.adapter!!.itemCount == 27 }
    }

    /**
     * One minute of main-looper time runs everything posted to run within it, which is one poll
     * interval.
     */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))

    /** Robolectric's default network has no validated internet; the poll needs one. */
    private fun setOnline(online: Boolean) {
        // When offline, the capabilities have neither INTERNET nor VALIDATED, and they replace
        // those of the current active network.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** jdoe's tasks on the server now, newest task start date first. */
    private fun expectedAssigned() = StandIns.backend.assignedTo("jdoe").map { StandIns.backend.ria(it)!! }
        .sortedByDescending { it.getAsJsonObject("userTask")["taskStartDate"].asString }
        .map { "Project ID - ${it.getAsJsonObject("riaDetail")["riaNumber"].asString}" }
}
