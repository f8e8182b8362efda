/*
 * Calls the app's helpers directly instead of through screens. It covers notification extensions,
 * Retrofit calls against the StandIns backend, the paged FakeRiaRepository, and small parsers and
 * comparators. It also covers the TaskSummary DAO, analytics logging and the Crashlytics snackbar.
 * Tests that reach the server act as a user by putting a token from StandIns.sso into
 * Auth.authtoken. Asynchronous results are collected through await, which blocks on waitUntil
 * until a callback fires.
 */
package br.com.evmevo.capex

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.support.design.R as DesignR
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.evmevo.capex.data.FakeRiaRepository
import br.com.evmevo.capex.data.PageResult
import br.com.evmevo.capex.ext.RIA_CHANNEL_ID
import br.com.evmevo.capex.ext.cancelNotification
import br.com.evmevo.capex.ext.createPushChannel
import br.com.evmevo.capex.ext.createRiasChannel
import br.com.evmevo.capex.ext.getOnlyDigits
import br.com.evmevo.capex.ext.showFirebaseNotification
import br.com.evmevo.capex.ext.showPendingRiasNotification
import br.com.evmevo.capex.kpis.Analytics
import br.com.evmevo.capex.kpis.CrashlyticsHelper
import br.com.evmevo.capex.localdb.CapexFlagsDao
import br.com.evmevo.capex.localdb.CapexUserDao
import br.com.evmevo.capex.models.ResponseAssingnedToMe
import br.com.evmevo.capex.models.ResponseAssociatedToMe
import br.com.evmevo.capex.models.ResponseError
import br.com.evmevo.capex.models.RiaAuditTrails
import br.com.evmevo.capex.models.RiaFinancials
import br.com.evmevo.capex.models.RiaReviewers
import br.com.evmevo.capex.models.RiaZone
import br.com.evmevo.capex.models.TaskJson
import br.com.evmevo.capex.models.TaskSummary
import br.com.evmevo.capex.retrofit.ApiServer
import br.com.evmevo.capex.retrofit.Auth
import br.com.evmevo.capex.retrofit.RetrofitInitializer
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standins.StandIns
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

class PublicCallsTest : StandInTest() {

    @Test
    fun notificationChannelsAndTheSharedNotificationId() {
        val nm = app.getSystemService(NotificationManager::class.java)
        // Both channels must exist before anything is posted. The RIA channel is created at
        // minimum importance and the push channel at high importance.
        createRiasChannel(app)
        createPushChannel(app)
        val pushChannel = app.getString(R.string.default_notification_channel_id)
        assertEquals(NotificationManager.IMPORTANCE_MIN, nm.getNotificationChannel(RIA_CHANNEL_ID).importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(pushChannel).importance)

        val shadow = shadowOf(nm)
        fun shown(title: String, text: String, number: Int, channel: String) {
            // Exactly one notification must exist after each show, so every call replaces the
            // previous one under a shared id.
            assertEquals(1, shadow.allNotifications.size)
            val n: Notification = shadow.getNotification(0)
            assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            assertEquals(number, n.number)
            assertEquals(channel, n.channelId)
            val tap = shadowOf(n.contentIntent)
            // Tapping any of these notifications opens the task list.
            assertEquals(RiaListActivity::class.java.name, tap.savedIntent.component!!.className)
        }
        // The arguments are title, text and badge number.
        nm.showFirebaseNotification(app, "New RIA", "RIA 10001 waits for you", 3)
        shown("New RIA", "RIA 10001 waits for you", 3, pushChannel)
        nm.showPendingRiasNotification(app, 7)
        // The text is built from the count: 7 gives "You have 7 pending RIAs", and 7 is also the
        // badge number.
        shown("Pending RIAs", "You have 7 pending RIAs", 7, RIA_CHANNEL_ID)
        nm.showFirebaseNotification(app, "T", "B", 1)
        shown("T", "B", 1, pushChannel)
        // cancelNotification takes no id, so it clears the shared notification whichever helper
        // posted it.
        nm.cancelNotification()
        assertTrue(shadow.allNotifications.isEmpty())
    }

    @Test
    fun oneTaskLatestVersionPushFormAndUnauthenticatedCall() {
        // Acting as jdoe, because getUserTask takes a serial number and the user whose task it is.
        Auth.authtoken = StandIns.sso.tokenFor("jdoe")
        val api = RetrofitInitializer.apiServer
        val serial = StandIns.backend.serialNumberOf("10001")!!
        val ria = api.getUserTask(serial, "jdoe").execute().body()!!.responseModel
        assertEquals("10001", ria.riaId)
        assertEquals(serial, ria.userTask!!.serialNumber)

        assertEquals("3.0", api.getLatestVersion().execute().body()!!.results.single().strVersion)

        // apiServerMouts is a second Retrofit service. Posting the push token there makes
        // StandIns.push record it for jdoe.
        val push = RetrofitInitializer.apiServerMouts.postPushInformation("jdoe", "fcm-token-1").execute()
        assertEquals("success", push.body()!!.type)
        assertEquals("fcm-token-1", StandIns.push.tokenOf("jdoe"))

        // With no token the server answers with an error body, which ResponseError.parse reads as
        // code E001.
        Auth.authtoken = null
        val denied = ResponseError.parse(api.getLatestVersion().execute())
        assertTrue(denied.hasError())
        assertEquals("E001", denied.applicationErrorCode)
    }

    @Test
    fun fakeRepositoryPagesFortyTasksAndReportsFailures() {
        val repo = FakeRiaRepository(RetrofitInitializer.apiServer)
        // Page 1 comes from refresh and later pages from fetchMore, for both the assigned and the
        // associated lists.
        for (page in 1..4) {
            val fetches = listOf<((PageResult<TaskSummary>) -> Unit) -> Unit>(
                { if (page == 1) repo.refreshAssigned("jdoe", it) else repo.fetchMoreAssigned("jdoe", page, it) },
                { if (page == 1) repo.refreshAssociated("jdoe", it) else repo.fetchMoreAssociated("jdoe", page, it) })
            fetches.forEach { fetch ->
                val result = await(fetch) as PageResult.Success
                // Page p holds ids (p-1)*10 to p*10-1. For example, page 2 holds "10" to "19".
                val ids = ((page - 1) * 10 until page * 10).map { it.toString() }
                // Pages 1 to 3 also end with an extra "-1" entry, and page 4 does not.
                assertEquals(if (page < 4) ids + "-1" else ids, result.data!!.map { it.riaId })
                // next is the following page number up to page 3, and null once page 4 is reached,
                // so 40 tasks in all.
                assertEquals(if (page < 4) page + 1 else null, result.next)
            }
        }

        // ServerSocket(0) takes a free port and `use` closes it at once, so nothing listens there
        // when the repository connects.
        val closedPort = ServerSocket(0).use { it.localPort }
        val dead = Retrofit.Builder().baseUrl("http://localhost:$closedPort/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiServer::class.java)
        // A connection failure must come back as PageResult.Error instead of being thrown.
        assertTrue(await { FakeRiaRepository(dead).refreshAssigned("jdoe", it) } is PageResult.Error)
    }

    @Test
    fun digitsRecencyAndFlags() {
        // Only the digits are kept and parsed, so "RIA-0123" gives 123 and loses its leading zero.
        // A string with no digits gives -1.
        assertEquals(123, "RIA-0123".getOnlyDigits())
        assertEquals(-1, "".getOnlyDigits())
        assertEquals(-1, "abc".getOnlyDigits())

        val now = System.currentTimeMillis()
        assertTrue(TaskJson("1", "{}", now).isRecentlyUpdated())
        // The cutoff is six minutes (360,000 ms). 359 seconds old still counts as recent, and
        // exactly 360 seconds does not.
        assertTrue(TaskJson("1", "{}", now - 359_000).isRecentlyUpdated())
        assertFalse(TaskJson("1", "{}", now - 360_000).isRecentlyUpdated())

        val flags = CapexFlagsDao()
        assertEquals(R.drawable.flag_1, flags.getFlag("1"))
        assertEquals(R.drawable.flag_67, flags.getFlag("67"))
        // An id without its own drawable, such as "62", and a non-numeric id both fall back to
        // flag_1.
        assertEquals(R.drawable.flag_1, flags.getFlag("62"))
        assertEquals(R.drawable.flag_1, flags.getFlag("x"))
    }

    @Test
    fun taskSummaryDaoCountsLookupsOrderAndDeletes() {
        // put derives the assigned and associated flags from the _AS and _AC suffixes. It stores
        // an empty JSON with update time 0 next to each summary.
        fun put(id: String, title: String, zone: String, zoneName: String, status: String = "", year: Int = 0) =
            dao.insertOrUpdate(
                TaskSummary(id, title, "01/01/2020", zone, zoneName, "1", 1.0, 0, status,
                    id.endsWith("_AS"), id.endsWith("_AC"), year, id),
                TaskJson(id, "{}", 0))
        put("1_AS", "A", "SAZ", "South America")
        put("2_AS", "B", "EUR", "Western Europe")
        put("3_AS", "C", "SAZ", "South America")
        put("4_AS", "D", "NAZ", "North America")
        put("1_AC", "A", "SAZ", "South America", "Status - Approved", 2020)
        put("5_AC", "E", "NAZ", "North America", "Status - Approved", 2021)
        put("6_AC", "F", "SAZ", "South America", "Status - Pending", 2019)
        put("7_AC", "G", "EUR", "Western Europe", "Status - Approved", 2021)
        // Reusing "2_AS" replaces title B with B2 instead of adding a row.
        put("2_AS", "B2", "EUR", "Western Europe")

        // The total is 8 rows: 4 _AS and 4 _AC, with 2_AS counted once.
        assertEquals(8, dao.countUserTaskSummary())
        assertEquals(4, dao.countAssignedToMe())
        assertEquals(4, dao.countAssociatedToMe())
        assertEquals("B2", dao.getById("2_AS").riaTitle)
        assertEquals("3_AS", dao.getByTitle("C").riaId)
        assertTrue(dao.isAssociatedToMe("1_AC"))
        assertFalse(dao.isAssociatedToMe("1_AS"))
        assertEquals(setOf("1_AS", "2_AS", "3_AS", "4_AS"), dao.getListAssignedToMe("ALL").map { it.riaId }.toSet())
        // The zone filter "SAZ" keeps only the assigned tasks in that zone, while "ALL" keeps
        // every one.
        assertEquals(setOf("1_AS", "3_AS"), dao.getListAssignedToMe("SAZ").map { it.riaId }.toSet())
        // The order is exact, not a set. The Pending task comes first, then the Approved ones from
        // 2021 down to 2020.
        assertEquals(listOf("6_AC", "5_AC", "7_AC", "1_AC"), dao.getListAssociatedToMe("ALL").map { it.riaId })
        // There is one entry per zone among the assigned tasks, so SAZ appears once although two
        // tasks have it. The entries are listed by zone name.
        assertEquals(
            listOf(RiaZone("NAZ", "North America"), RiaZone("SAZ", "South America"), RiaZone("EUR", "Western Europe")),
            dao.getRiaZonesAssignedToMe())

        assertNotNull(dao.getTaskJsonById("1_AS"))
        // Deleting by id removes both the summary and its stored JSON.
        dao.deleteById("1_AS")
        assertNull(dao.getById("1_AS") as TaskSummary?)
        assertNull(dao.getTaskJsonById("1_AS") as TaskJson?)
        // Deleting the assigned tasks leaves the four associated ones in place.
        dao.deleteAllAssignedToMe()
        assertEquals(0, dao.countAssignedToMe())
        assertEquals(4, dao.countAssociatedToMe())
    }

    @Test
    fun analyticsEventsCarryTheStoredUserAndData() {
        CapexUserDao(app).setUser("jdoe", "jdoe", "john@x.com")
        val analytics = Analytics(app)
        analytics.logVisualizeRiaTab("Assigned")
        analytics.logOpenRiaActions("10001")
        analytics.logSubmitRiaAction("Approve")
        analytics.logOpenRiaDetails("10002")
        analytics.logExpandRiaDetails("Reviewers")
        analytics.logLoginSuccessfully(true)
        analytics.logZoneFilter(RiaZone("SAZ", "South America"))
        // The user changes before the last event, so the user id is read when each event is
        // logged, not when Analytics is built.
        CapexUserDao(app).setUser("asmith", "asmith", "anna@x.com")
        analytics.logListTaskRequestTime(1.5f)

        // Events are read back from Robolectric's log under the FirebaseAnalytics tag, as "EVENT
        // params" messages.
        val logs = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        val expected = listOf("VISUALIZE_RIA_TAB" to "Assigned", "OPEN_RIA_ACTIONS" to "10001",
            "SUBMIT_RIA_ACTIONS" to "Approve", "OPEN_RIA_DETAILS" to "10002", "EXPAND_RIA_DETAILS" to "Reviewers",
            "DID_LOGIN_SUCCESSFULLY" to "true", "ZONE_FILTER_SELECTED" to "South America")
        // That is the seven data events plus the single request-time event.
        assertEquals(expected.size + 1, logs.size)
        expected.forEachIndexed { i, (event, data) ->
            val fields = logs[i].split(" ", limit = 2)
            assertEquals(event, fields[0])
            // Each of the first seven carries the first user's email and a data field with the
            // value passed in.
            assertTrue(logs[i], fields[1].contains("user_id=john@x.com") && fields[1].contains("data=$data"))
        }
        val time = logs.last()
        // The timing event carries the second user's email and time=1.5, and has no data field.
        assertTrue(time, time.startsWith("LIST_TASK_REQUEST_TIME ") && time.contains("user_id=anna@x.com") &&
            time.contains("time=1.5") && !time.contains("data="))
    }

    @Test
    fun crashlyticsGeneralShowsTheGeneralErrorSnackbar() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The content view's first child is used as the snackbar's anchor.
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        CrashlyticsHelper.general(content, Exception("boom"))
        // One second of looper time lets the posted snackbar appear and finish its animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // snackbar_text is the support design library's id, which is why DesignR is aliased.
        val text = findView(activity.window.decorView) { it is TextView && it.id == DesignR.id.snackbar_text } as TextView?
        assertEquals(app.getString(R.string.general_error), text?.text?.toString())
    }

    @Test
    fun pagingErrorsAndOrderingRules() {
        // With a third argument of 3, the next page after 0 is 1 and after 1 is 2, and after 2
        // there is none. With a third argument of 1, page 0 already has no next page.
        listOf(0 to 1, 1 to 2, 2 to null).forEach { (current, next) ->
            assertEquals(next, ResponseAssingnedToMe(emptyList(), current, 3, 10).nextPage)
            assertEquals(next, ResponseAssociatedToMe(emptyList(), current, 3, 10).nextPage)
        }
        assertNull(ResponseAssingnedToMe(emptyList(), 0, 1, 10).nextPage)
        assertNull(ResponseAssociatedToMe(emptyList(), 0, 1, 10).nextPage)

        // The JSON is wrapped in an HTTP 400 response so ResponseError.parse reads it as an error
        // body.
        fun errorOf(json: String) = ResponseError.parse(
            Response.error<Any>(400, ResponseBody.create(MediaType.parse("application/json"), json)))
        val coded = errorOf("""{"applicationErrorCode":"A001","applicationErrorMessage":"Task gone"}""")
        assertTrue(coded.hasError())
        assertEquals("Task gone", coded.parseApplicationErrorMessage())
        // A code with no message is shown as "Error code: " followed by the code.
        assertEquals("Error code: E009", errorOf("""{"applicationErrorCode":"E009"}""").parseApplicationErrorMessage())
        // Only an error code makes hasError true. A message alone or a successful response does
        // not.
        assertFalse(errorOf("""{"applicationErrorMessage":"no code"}""").hasError())
        assertFalse(ResponseError.parse(Response.success("ok")).hasError())

        val gson = Gson()
        val trails = gson.fromJson("""[{"actionDate":"2020-03-02T10:00:00"},{"actionDate":"2019-12-31T09:00:00"},
            {"actionDate":"2020-03-01T11:00:00"}]""", Array<RiaAuditTrails>::class.java)
        // The audit trails are sorted ascending by actionDate, across a year boundary.
        assertEquals(listOf("2019-12-31T09:00:00", "2020-03-01T11:00:00", "2020-03-02T10:00:00"),
            trails.sortedWith(RiaAuditTrailDateComparator()).map { it.actionDate })
        val years = gson.fromJson("""[{"year":2022},{"year":2020},{"year":2021}]""", Array<RiaFinancials>::class.java)
        assertEquals(listOf(2020, 2021, 2022), years.sortedWith(RiaFinancialsYearComparator()).map { it.year })

        val reviewers = gson.fromJson("""[{"activityName":"Zone"},{"activityName":"Zone"},{"activityName":"GHQ"}]""",
            Array<RiaReviewers>::class.java).toList()
        // Only the second "Zone" gives true, since it follows another Zone entry. The first of the
        // run and GHQ give false.
        assertEquals(listOf(false, true, false), reviewers.mapIndexed { i, r -> ReviewerSameActivity(i, reviewers, r) })
    }

    private fun await(fetch: ((PageResult<TaskSummary>) -> Unit) -> Unit): PageResult<TaskSummary> {
        // The callback may run on another thread, and AtomicReference makes its value visible to
        // the polling test thread.
        val got = AtomicReference<PageResult<TaskSummary>>()
        fetch { got.set(it) }
        waitUntil { got.get() != null }
        return got.get()
    }

    private fun findView(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        // Depth-first search that returns the first view in tree order that matches, parent before
        // children.
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
