/*
 * Sends Firebase Analytics events, each tagged with the saved user's email under "user_id". Most
 * log methods go through logEvent, which builds the user bundle, adds the value as a "data" string
 * and sends it under a fixed event name. logListTaskRequestTime builds its own bundle with a float
 * "time" instead. The email is read from CapexUserDao on every event, so a change of user shows up
 * in the next event.
 */
package br.com.evmevo.capex.kpis

import android.content.Context
import android.os.Bundle

import br.com.evmevo.capex.localdb.CapexUserDao
import br.com.evmevo.capex.models.RiaZone

import com.google.firebase.analytics.FirebaseAnalytics

class Analytics(var context: Context) {
    private val fireBaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    private val capexUserDAO: CapexUserDao = CapexUserDao(context)

    /**
     * Read again on each access, not cached.
     */
    val userId: String
        get() = capexUserDAO.getUser().email

    fun userBundle(): Bundle {
        return Bundle().apply { putString("user_id", this@Analytics.userId) }
    }

    /**
     * The payload is always a string under "data". Callers convert other types first, e.g.
     * logLoginSuccessfully(true) sends "true".
     */
    fun logEvent(event: String, data: String) {
        userBundle()
                .apply { putString("data", data) }
                .let { fireBaseAnalytics.logEvent(event, it) }
    }

    fun logVisualizeRiaTab(riaTab: String) {
        logEvent(VISUALIZE_RIA_TAB, riaTab)
    }

    fun logOpenRiaActions(riaId: String) {
        logEvent(OPEN_RIA_ACTIONS, riaId)
    }

    fun logSubmitRiaAction(riaAction: String) {
        logEvent(SUBMIT_RIA_ACTIONS, riaAction)
    }

    fun logOpenRiaDetails(riaId: String) {
        logEvent(OPEN_RIA_DETAILS, riaId)
    }

    fun logExpandRiaDetails(riaDetailTitle: String) {
        logEvent(EXPAND_RIA_DETAILS, riaDetailTitle)
    }

    fun logLoginSuccessfully(success: Boolean) {
        logEvent(DID_LOGIN_SUCCESSFULLY, success.toString())
    }

    fun logZoneFilter(zone: RiaZone) {
        logEvent(ZONE_FILTER_SELECTED, zone.zoneName)
    }

    /**
     * Skips userBundle so the duration keeps its float type under "time" and has no "data" entry.
     */
    fun logListTaskRequestTime(time: Float) {
        val bundle = Bundle()

        bundle.putString("user_id", capexUserDAO.getUser().email)
        bundle.putFloat("time", time)

        fireBaseAnalytics.logEvent(LIST_TASK_REQUEST_TIME, bundle)
    }
}
