/*
 * Checks both pages of the task list for user jdoe against StandIns.backend. It covers row texts,
 * flags and totals; loading further pages by scrolling until the loading footer goes; the
 * adapter's change notices; the dialog a failed refresh shows; and the zone chips. Rows are read
 * through row() from StandInTest, which binds a fresh view holder for each position, so rows off
 * screen can be checked too.
 */
package br.com.evmevo.capex

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.evmevo.capex.adapters.UserTasksAdapter
import br.com.evmevo.capex.data.PageResult
import br.com.evmevo.capex.localdb.CapexFlagsDao
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standins.StandIns

/** The assigned and associated pages, their paging, failures and the zone filter. */
class TaskListTest : StandInTest() {

    @Test
    fun assignedPageShowsFirstPageRowsThenPagesToTheEnd() {
        val list = launchSignedIn()
        val rv = recycler(list, R.id.layoutTasksPageAssignedToMe)
        val ids = StandIns.backend.assignedTo("jdoe")
        // Ten rows from the first page, plus the loading footer at position 10.
        assertEquals(11, rv.adapter!!.itemCount)
        assertTrue("loading row last", adapter(rv).isFooterItem(10))
        for (i in 0 until 10) {
            val d = detail(ids[i])
            val row = row(rv, i)
            assertEquals("Project ID - ${d["riaNumber"].asString}", text(row, R.id.riaNumber))
            assertEquals(d["riaTitle"].asString, text(row, R.id.title))
            assertEquals("", text(row, R.id.status))
            val zx = d["zxSpecificationCode"].asInt
            // A zxSpecificationCode of 0 expects the country's flag from CapexFlagsDao; any other
            // value expects the zx drawable.
            val flag = if (zx == 0) CapexFlagsDao().getFlag(d["countryCode"].asString) else R.drawable.zx
            assertEquals("flag of ${ids[i]}", flag, shadowOf(row.findViewById<ImageView>(R.id.imageViewCountry).drawable).createdFromResId)
        }
        scrollToEnd(list, rv)
        // The row total is in thousands with one decimal and no space before (K$), unlike the
        // details screen's "%,.1f (K$)".
        assertEquals("169.1(K$)", text(row(rv, ids.indexOf("10001")), R.id.total))
        // After paging, all 25 rows must follow the assignedTo order, which sorts tasks by start
        // date, newest first.
        assertEquals(ids.map { "Project ID - ${detail(it)["riaNumber"].asString}" }, (0 until 25).map { text(row(rv, it), R.id.riaNumber) })
        assertFalse(adapter(rv).hasNext)
        assertEquals(25, dao.countAssignedToMe())
    }

    @Test
    fun addedPagesReachTheRecyclerViewRowForRowEvenOnAnEmptiedList() {
        val list = launchSignedIn()
        val rv = recycler(list, R.id.layoutTasksPageAssignedToMe)
        var seen = rv.adapter!!.itemCount
        rv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // A full change resets the count and each range notice adjusts it. So seen equals
            // itemCount only if every page's insertions and removals were reported with their true
            // sizes.
            override fun onChanged() { seen = rv.adapter!!.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { seen += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { seen -= itemCount }
        })
        scrollToEnd(list, rv)
        assertEquals(rv.adapter!!.itemCount, seen)

        // A page that arrives after the list was emptied, e.g. by acting on its last task.
        val rows = dao.getListAssignedToMe("ALL").take(3)
        // With the list emptied, a page of three must leave exactly those three rows and no
        // footer, since numbers() would add an entry for a footer. seen reaching 3 shows the
        // notices matched.
        adapter(rv).setListUserTaskSummary(emptyList())
        adapter(rv).addPage(PageResult.Success(2, rows))
        assertEquals(3, seen)
        assertEquals(rows.map { "Project ID - ${it.riaNumber}" }, numbers(rv))
    }

    @Test
    fun assignedFailureShowsErrorDialogThatCopiesTheStackTrace() {
        val list = launchSignedIn()
        StandIns.stop()
        try {
            swipe(list, R.id.layoutTasksPageAssignedToMe)
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        } finally {
            StandIns.start(BuildConfig.SERVER_URL, BuildConfig.MOUTS_SERVER_URL, app.getString(R.string.azure_sso_oauth2_url))
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.main_activity_title), dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.isNotEmpty())
        val copy = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("Copy to clipboard", copy.text.toString())
        copy.performClick()
        waitUntil { !dialog.isShowing }
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The clip must hold the message and at least one stack frame line, so the whole stack
        // trace is copied, not just the message.
        assertTrue(clip, clip.contains(message) && clip.contains("\tat "))
    }

    @Test
    fun associatedPageLoadsOnSwipeAndPagesToTheEnd() {
        val list = launchSignedIn()
        val rv = recycler(list, R.id.layoutTasksPageAssociatedToMe)
        // Nothing loads on this page until it is swiped.
        assertEquals(0, rv.adapter!!.itemCount)
        swipe(list, R.id.layoutTasksPageAssociatedToMe)
        waitUntil { rv.adapter!!.itemCount == 11 }
        assertTrue(adapter(rv).isFooterItem(10))

        scrollToEnd(list, rv)
        val ids = StandIns.backend.associatedWith("jdoe")
        // 27 rows and no footer remain once paging ends.
        assertEquals(27, rv.adapter!!.itemCount)
        ids.forEachIndexed { i, id ->
            val d = detail(id)
            val row = row(rv, i)
            assertEquals("Project ID - ${d["riaNumber"].asString}", text(row, R.id.riaNumber))
            // The status shown is that of the last entry in riaRelationships.
            assertEquals("Status - ${d.getAsJsonArray("riaRelationships").last().asJsonObject["status"].asString}", text(row, R.id.status))
            assertEquals("Budget Year - ${d["budgetYear"].asInt}", text(row, R.id.budgetYear))
        }
        assertEquals("1,192.9(K$)", text(row(rv, ids.indexOf("20001")), R.id.total))
        assertEquals(27, dao.countAssociatedToMe())
    }

    @Test
    fun zoneChipsFilterTheAssignedPage() {
        val list = launchSignedIn()
        val rv = recycler(list, R.id.layoutTasksPageAssignedToMe)
        // Back from a RIA's details after an action: the pages are redrawn from the local tables.
        row(rv, 0).performClick()
        // The started intent is passed to receiveResult so that the result matches the request the
        // list made. The result code is 1, with an empty intent.
        shadowOf(list).receiveResult(shadowOf(list).nextStartedActivity, 1, Intent())
        val chips = list.findViewById<View>(R.id.layoutTasksPageAssignedToMe).findViewById<LinearLayout>(R.id.zoneFilterLinearLayout)
        // Finds a chip by its label; first throws NoSuchElementException when no chip matches.
        val chip = { name: String -> (0 until chips.childCount).map { chips.getChildAt(it) }.first { text(it, R.id.textViewZoneName) == name } }
        assertEquals(listOf("All", "GHQ", "Asia Pacific", "Europe", "Middle Americas", "North America", "South America"),
            (0 until chips.childCount).map { text(chips.getChildAt(it), R.id.textViewZoneName) })

        // Only the first ten tasks are expected, since nothing scrolls here and only the first
        // page is loaded. The label Europe filters on zone code EUR.
        val firstPage = StandIns.backend.assignedTo("jdoe").take(10).map { detail(it) }
        val inZone = { code: String -> firstPage.filter { it["zoneCode"].asString == code }.map { "Project ID - ${it["riaNumber"].asString}" }.toSet() }
        chip("GHQ").performClick()
        assertEquals(inZone("GHQ"), numbers(rv).toSet())
        // The selected chip's text turns white while the others stay black.
        assertEquals(Color.WHITE, chip("GHQ").findViewById<TextView>(R.id.textViewZoneName).currentTextColor)
        assertEquals(Color.BLACK, chip("All").findViewById<TextView>(R.id.textViewZoneName).currentTextColor)
        chip("Europe").performClick()
        assertEquals(inZone("EUR"), numbers(rv).toSet())
        chip("All").performClick()
        assertEquals(10, numbers(rv).size)
    }

    private fun detail(riaId: String): JsonObject = StandIns.backend.ria(riaId)!!.getAsJsonObject("riaDetail")

    private fun adapter(rv: RecyclerView) = rv.adapter as UserTasksAdapter

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Lays the list out at a fixed 1080 by 1920 so RecyclerView binds rows. It is called again
     * after each scroll.
     */
    private fun layout(list: RiaListActivity) = list.window.decorView.apply {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** Scrolls to the last row, as a person would, until the loading row is no longer last. */
    private fun scrollToEnd(list: RiaListActivity, rv: RecyclerView) {
        layout(list)
        // Loops while the last item is the loading footer. Each pass scrolls to the end, lays out
        // again and waits for the item count to change as a page arrives. If none comes, waitUntil
        // fails after its 10 s timeout instead of looping forever.
        while (adapter(rv).isFooterItem(rv.adapter!!.itemCount - 1)) {
            val count = rv.adapter!!.itemCount
            rv.scrollToPosition(count - 1)
            layout(list)
            waitUntil { rv.adapter!!.itemCount != count }
        }
    }
}
