/*
 * Walks the task-action flow from the list through RiaDetailsActivity to RiaActionActivity. It
 * checks what each submission does on the StandIns backend, in the local cache and in the result
 * passed back down the screen stack. openAction fills the list, details, toDetails and toAction
 * fields so later steps can forward results with receiveResult, since Robolectric does not deliver
 * them between screens. A submission is sent only after a delay that the snackbar can cancel, so
 * tests move the main looper forward with idle before checking the server.
 */
package br.com.evmevo.capex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.*
import br.com.evmevo.capex.models.TaskJson
import br.com.evmevo.capex.retrofit.RetrofitInitializer
import java.time.Duration
import okhttp3.ResponseBody
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.Response
import standins.StandIns

class RiaActionTest : StandInTest() {

    private lateinit var list: RiaListActivity
    private lateinit var details: RiaDetailsActivity
    private lateinit var toDetails: Intent
    private lateinit var toAction: Intent
    private lateinit var localId: String
    /**
     * This is the server's id for the opened task: the local id without "_AS". For example,
     * "10001_AS" becomes "10001".
     */
    private val riaId get() = localId.removeSuffix("_AS")

    /** Taps the list's first assigned task, then the details' actions button. */
    private fun openAction(beforeAction: () -> Unit = {}): RiaActionActivity {
        list = launchSignedIn()
        // The list must be laid out first, or its RecyclerView has no child rows to click.
        layOut(list)
        list.findViewById<View>(R.id.layoutTasksPageAssignedToMe).findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        toDetails = shadowOf(list).nextStartedActivity
        // ria_id_param carries the local id, suffix included.
        localId = toDetails.getStringExtra("ria_id_param")!!
        details = Robolectric.buildActivity(RiaDetailsActivity::class.java, toDetails).setup().get()
        details.findViewById<Button>(R.id.buttonRiaDetailsActions).performClick()
        toAction = shadowOf(details).nextStartedActivity
        assertEquals(RiaActionActivity::class.java.name, toAction.component!!.className)
        // beforeAction runs once the intent exists but before the action screen is created, so it
        // can change cached data the screen reads when it starts.
        beforeAction()
        return Robolectric.buildActivity(RiaActionActivity::class.java, toAction).setup().get()
    }

    /**
     * Robolectric does not lay out windows by itself, so the decor view is measured and placed at
     * an exact 1920 by 1920.
     */
    private fun layOut(a: Activity) = a.window.decorView.apply {
        val m = MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY)
        measure(m, m)
        layout(0, 0, 1920, 1920)
    }

    /**
     * Moves the main looper's clock forward by s seconds and runs every task that falls due.
     */
    private fun idle(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    /**
     * Flattens the view tree, with each parent listed before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The snackbar shown last, once its animations ran. */
    private fun snackbar(a: Activity): String? {
        idle(1)
        // Takes the last snackbar_text found in tree order.
        return views(a.window.decorView).filter { it.id == R.id.snackbar_text }.map { (it as TextView).text.toString() }.lastOrNull()
    }

    private fun choose(a: Activity, action: String) =
        views(a.findViewById(R.id.radioGroupActions)).first { it is RadioButton && it.text == action }.performClick()

    private fun Activity.heading() = findViewById<TextView>(R.id.textViewRiaTitle).text.toString()

    private fun submit(a: Activity) = a.findViewById<Button>(R.id.buttonRiaAction).performClick()

    private fun search(a: Activity, text: String) {
        a.findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).setQuery(text, true)
        // The progress bar going back to GONE marks the end of the reviewer search.
        waitUntil { a.findViewById<View>(R.id.progressBarAction).visibility == View.GONE }
    }

    /**
     * This is null once the server's userTask is no longer a JSON object, which after an approval
     * means the task has left jdoe.
     */
    private fun taskOnServer() = StandIns.backend.ria(riaId)!!.get("userTask").takeIf { it.isJsonObject }?.asJsonObject

    private fun localTaskGone() = dao.getListAssignedToMe("ALL").none { it.riaId == localId }

    /**
     * The description extra the action screen puts in its result intent.
     */
    private fun result(a: Activity) = shadowOf(a).resultIntent.getStringExtra(RiaActionActivity.RESULT_DESCRIPTION_ACTION_DONE)

    @Test
    fun approveWithCommentIsSentAfterFiveSecondsAndTheListReloads() {
        val action = openAction()
        val title = details.heading()
        assertEquals(title, action.heading())
        choose(action, "Approve")
        action.findViewById<EditText>(R.id.editViewRiaActionComments).setText("Fine by me")
        submit(action)
        // The snackbar appears as soon as the action is submitted, before anything is sent.
        assertEquals("Submitting Approve", snackbar(action))
        idle(3)
        // Three seconds after submitting, the task is still on the server, so nothing has been
        // sent yet.
        assertTrue(taskOnServer() != null)
        // Two more seconds make five in all, after which the action is sent.
        idle(2)
        waitUntil { action.isFinishing }
        // The result code is 1, not RESULT_OK (-1).
        assertEquals(1, shadowOf(action).resultCode)
        assertEquals("RIA Approve.", result(action))
        assertEquals(null, taskOnServer())
        // The newest audit entry must record both the action and the comment that was typed.
        val trail = StandIns.backend.ria(riaId)!!.getAsJsonObject("riaDetail").getAsJsonArray("riaAuditTrails").last().asJsonObject
        assertEquals("Approve", trail.get("action").asString)
        assertEquals("Fine by me", trail.get("comments").asString)
        assertTrue(localTaskGone())

        // Forwarding the action's result makes the details screen finish and pass the same
        // description on.
        shadowOf(details).receiveResult(toAction, shadowOf(action).resultCode, shadowOf(action).resultIntent)
        assertTrue(details.isFinishing)
        assertEquals(1, shadowOf(details).resultCode)
        assertEquals("RIA Approve.", result(details))
        // The list gets result code 1 with the details' intent and is laid out again, so the
        // reloaded rows exist as views.
        shadowOf(list).receiveResult(toDetails, 1, shadowOf(details).resultIntent)
        layOut(list)
        val rows = views(list.findViewById(R.id.layoutTasksPageAssignedToMe)).filter { it.id == R.id.title }.map { (it as TextView).text.toString() }
        // The list still has rows, but none of them is the approved task.
        assertTrue(rows.isNotEmpty() && title !in rows)
        assertEquals("RIA Approve.", snackbar(list))
    }

    @Test
    fun submitWantsAnActionAndAFoundReviewerAndCanBeCancelled() {
        val action = openAction()
        submit(action)
        assertEquals("Please select an action.", snackbar(action))

        choose(action, "Approve")
        submit(action)
        assertEquals("Submitting Approve", snackbar(action))
        // The snackbar's action cancels the pending send, and six seconds is past the send delay.
        views(action.window.decorView).first { it.id == R.id.snackbar_action }.performClick()
        idle(6)
        // After cancelling, the submit button is enabled again.
        assertTrue(action.findViewById<Button>(R.id.buttonRiaAction).isEnabled)

        choose(action, "Additional Reviewer Required")
        assertEquals(View.VISIBLE, action.findViewById<View>(R.id.searchViewRiaActionAdditionalReview).visibility)
        submit(action)
        assertEquals("Your need to find a reviewer.", snackbar(action))
        search(action, "zzz")
        assertEquals("Could not find any reviewer for zzz", snackbar(action))
        idle(6)
        assertFalse(action.isFinishing)
        // The task is still with jdoe, which shows that neither the cancelled approval nor the
        // reviewer attempts reached the server.
        assertEquals("jdoe", taskOnServer()!!.get("assignedUserAccount").asString)
    }

    @Test
    fun reviewerPickedFromTheSearchGetsTheTask() {
        val action = openAction()
        choose(action, "Additional Reviewer Required")
        search(action, "smith")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Matches for "smith" are offered in a dialog in this order. Clicking index 1 picks the
        // second name and writes it into the search field.
        assertEquals(listOf("Alice Smith", "Dan Smithers"), shadowOf(dialog).items.map { it.toString() })
        shadowOf(dialog).clickOnItem(1)
        assertEquals("Dan Smithers", action.findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).query.toString())
        submit(action)
        idle(6)
        waitUntil { action.isFinishing }
        assertEquals("RIA Additional Reviewer Required.", result(action))
        // The server now assigns the task to the picked reviewer's account.
        assertEquals("dsmithers", taskOnServer()!!.get("assignedUserAccount").asString)
    }

    @Test
    fun taskNoLongerWithYouEndsTheScreenAndDropsTheLocalTask() {
        val action = openAction()
        val serial = StandIns.backend.serialNumberOf(riaId)!!
        // Approving directly on the server first means the app's later Reject targets a task that
        // is no longer jdoe's.
        assertTrue(RetrofitInitializer.apiServer.putUserTaskAction(serial, "Approve", "jdoe", "", "").execute().isSuccessful)
        choose(action, "Reject")
        submit(action)
        idle(6)
        waitUntil { action.isFinishing }
        // This outcome still ends the screen with code 1, and the local copy of the task is
        // dropped.
        assertEquals(1, shadowOf(action).resultCode)
        assertEquals("This Task is no longer with you", result(action))
        assertTrue(localTaskGone())
    }

    @Test
    fun aFailedAnswerWithAnEmptyBodyIsShownAsAFailure() {
        val action = openAction()
        choose(action, "Approve")
        // The call exists only to fill onResponse's parameter and is never executed here.
        val call = RetrofitInitializer.apiServer.putUserTaskAction("1", "Approve", "jdoe", "", "")
        // A 502 with an empty body goes straight into the callback, which must fall back to the
        // general error text.
        RiaActionActivity.PutUserTaskAction(action).onResponse(call, Response.error(502, ResponseBody.create(null, "")))
        assertEquals(app.getString(R.string.general_error), snackbar(action))
        assertFalse(action.isFinishing)
        // After this failure the screen stays open and the cached task is kept.
        assertFalse(localTaskGone())
    }

    @Test
    fun invalidSerialNumberShowsTheServersMessage() {
        val action = openAction {
            val json = dao.getTaskJsonById(localId)
            // The cached JSON's serial number is replaced with "9999_99", keeping lastUpdated, so
            // the action screen submits that serial.
            dao.insertOrUpdate(TaskJson(localId, json.jsonText.replace(StandIns.backend.serialNumberOf(riaId)!!, "9999_99"), json.lastUpdated))
        }
        choose(action, "Approve")
        submit(action)
        idle(6)
        // Once the progress bar is gone, the server's own error message must be shown word for
        // word.
        waitUntil { action.findViewById<View>(R.id.progressBarAction).visibility == View.GONE }
        assertEquals("Invalid serialNumber 9999_99", snackbar(action))
        assertFalse(action.isFinishing)
    }
}
