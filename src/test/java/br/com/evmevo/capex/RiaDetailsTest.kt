/*
 * Drives the RIA details screen under Robolectric. A row on a signed-in task list is clicked, the
 * intent it starts is replayed into a details activity, and what each section shows is compared
 * with the RIA that StandIns.backend holds for that intent's id. Expected values are read live
 * from StandIns.backend, which is reset before each test, rather than written out.
 */
package br.com.evmevo.capex

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.*
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.Base64
import java.util.Locale
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standins.StandIns

class RiaDetailsTest : StandInTest() {

    /**
     * The decor view is laid out first because a RecyclerView adds no row views before a layout
     * pass, so getChildAt(0) would otherwise be null. The started intent is then taken from the
     * list's shadow, so the details activity receives the extras the list set.
     */
    private fun openFirstRow(list: RiaListActivity, page: Int): RiaDetailsActivity {
        list.window.decorView.apply {
            val m = MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY)
            measure(m, m)
            layout(0, 0, 1920, 1920)
        }
        list.findViewById<View>(page).findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(RiaDetailsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(RiaDetailsActivity::class.java, intent).setup().get()
    }

    private fun kids(g: ViewGroup) = (0 until g.childCount).map { g.getChildAt(it) }

    /**
     * Walks the views depth first, in child order. Buttons count as TextViews, and views that are
     * neither TextViews nor groups give nothing.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else (v as? ViewGroup)?.let(::kids).orEmpty().flatMap(::texts)

    private fun sections(d: Activity) = kids(d.findViewById(R.id.linearLayoutRiaDetailsList))

    private fun content(item: View) = item.findViewById<LinearLayout>(R.id.linearLayoutContent)

    /** Taps a section's header; what its content then shows. */
    private fun open(item: View): List<String> {
        // The content is read right after the click with no waiting, so the section must fill its
        // content on the click itself.
        item.performClick()
        return texts(content(item))
    }

    /**
     * Only an _AS suffix is removed to get the backend riaId, which fits details opened from the
     * assigned page. An associated row's id ends in _AC instead.
     */
    private fun riaOf(d: Activity) = StandIns.backend.ria(d.intent.getStringExtra("ria_id_param")!!.removeSuffix("_AS"))!!.getAsJsonObject("riaDetail")

    private fun JsonObject.list(name: String) = getAsJsonArray(name).map { it.asJsonObject }

    private fun JsonObject.str(name: String) = get(name).asString

    @Test
    fun assignedRowOpensDetailsWhoseSectionsOpenAndClose() {
        val details = openFirstRow(launchSignedIn(), R.id.layoutTasksPageAssignedToMe)
        val d = riaOf(details)
        val p = d.getAsJsonObject("onePagerInfo")
        assertEquals(d.str("riaTitle"), details.findViewById<TextView>(R.id.textViewRiaTitle).text.toString())
        val items = sections(details)
        assertEquals(listOf("Project Details", "Classification", "Spending Details", "Budgeted and Requested", "Financials",
                "Supporting Documents", "Reviewers", "Audit Trail", "Benefits"),
                items.map { it.findViewById<TextView>(R.id.textViewTitle).text.toString() })

        assertTrue(open(items[0]).contains(d.str("projectDescription")))
        assertTrue(open(items[1]).contains("${d.str("zoneCode")} - ${d.str("zoneName")}"))
        // Opening one closes the other.
        assertEquals(0, content(items[0]).childCount)
        assertTrue(open(items[2]).contains(d.getAsJsonObject("spendDetailsInfo").list("spendDetails")[0].str("description")))
        // Locale.US fixes the grouping comma and the decimal point. For example, a budgettedTotal
        // of 1192900 gives "1,192.9 (K$)".
        assertTrue(open(items[3]).contains(String.format(Locale.US, "%,.1f (K$)", p.get("budgettedTotal").asDouble / 1000)))
        // The expected years are sorted, so the section must list them in ascending order whatever
        // their order in financials.
        assertEquals(p.list("financials").map { "Year ${it.str("year")}" }.sorted(),
                open(items[4]).filter { it.startsWith("Year ") })
        // Names are picked out as texts that contain a dot and don't end in KB, which leaves out
        // size labels. Their order must match riaDocuments.
        assertEquals(d.list("riaDocuments").map { it.str("documentName") },
                open(items[5]).filter { it.contains(".") && !it.endsWith("KB") })

        open(items[6])
        val reviewers = d.list("reviewers")
        val rows = kids(content(items[6])).filter { it.findViewById<View>(R.id.textViewReviewersActivityName) != null }
        // Runs of equal activity names collapse into one; for example, A, A, B, A gives A, B, A.
        // One row is expected per run.
        val activities = reviewers.map { it.str("activityName") }.fold(listOf<String>()) { l, a -> if (l.lastOrNull() == a) l else l + a }
        assertEquals(activities, rows.map { it.findViewById<TextView>(R.id.textViewReviewersActivityName).text.toString() })
        reviewers.forEach { r ->
            val row = rows[activities.indexOf(r.str("activityName"))]
            assertTrue(row.findViewById<TextView>(R.id.textViewReviewersDisplayName).text.contains(r.str("displayName")))
            val icon = shadowOf(row.findViewById<ImageView>(R.id.imageViewReviewersActivityStatus).drawable).createdFromResId
            assertEquals(when (r.str("activityStatus")) {
                "Past" -> R.drawable.ic_radio_button_checked
                "Future" -> R.drawable.ic_radio_button_unchecked
                else -> R.drawable.ic_radio_button_unchecked_red
            }, icon)
        }
        fun vis(i: Int, id: Int) = rows[i].findViewById<View>(id).visibility
        val last = rows.lastIndex
        // rows[1] needs at least two activity rows. The first row hides Line1 and the second shows
        // it, while the last row hides both Line2 and its divider.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE), listOf(vis(0, R.id.viewReviewersActivityStatusLine1),
                vis(1, R.id.viewReviewersActivityStatusLine1), vis(last, R.id.viewReviewersActivityStatusLine2), vis(last, R.id.viewReviewersDivider)))

        assertEquals(d.list("riaAuditTrails").map { it.str("actionDate") }.sorted(),
                open(items[7]).filter { it.matches(Regex("\\d{4}-\\d\\d-\\d\\dT.*")) })
        val benefits = open(items[8])
        assertTrue(benefits.contains("Benefit " + p.getAsJsonObject("benefitInfo").list("benefitDetails")[0].str("benefitName")))
        // A second tap closes it.
        items[8].performClick()
        assertEquals(0, content(items[8]).childCount)
        assertEquals(View.GONE, content(items[8]).visibility)
        assertEquals(View.VISIBLE, details.findViewById<Button>(R.id.buttonRiaDetailsActions).visibility)
    }

    @Test
    fun associatedOnlyRiaOffersNoActions() {
        val list = launchSignedIn()
        swipe(list, R.id.layoutTasksPageAssociatedToMe)
        // The associated page loads nothing until it is swiped, so the test waits for its rows to
        // reach the local table before clicking the first one.
        waitUntil { dao.countAssociatedToMe() > 0 }
        val details = openFirstRow(list, R.id.layoutTasksPageAssociatedToMe)
        assertTrue(details.intent.getStringExtra("ria_id_param")!!.endsWith("_AC"))
        assertEquals(View.GONE, details.findViewById<Button>(R.id.buttonRiaDetailsActions).visibility)
    }

    @Test
    fun documentIsDownloadedAndOpenedInAViewer() {
        val details = openFirstRow(launchSignedIn(), R.id.layoutTasksPageAssignedToMe)
        val doc = riaOf(details).list("riaDocuments")[1]
        val docs = sections(details)[5]
        docs.performClick()
        // Child 1 of the open content is taken as the row of riaDocuments[1]. So the content must
        // hold one view per document, in that order, with nothing ahead of them.
        content(docs).getChildAt(1).performClick()
        waitUntil { shadowOf(details).peekNextStartedActivity() != null }
        val view = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)
        assertEquals("br.com.evmevo.capex.fileprovider", view.data!!.authority)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val data = javaClass.getResourceAsStream("/backend-data.json")!!.reader().use { Gson().fromJson(it, JsonObject::class.java) }
        // The expected text is the document's Base64 entry in documentContents, decoded with the
        // MIME decoder, which accepts line breaks. It is compared with what the app's own content
        // resolver reads from the URI.
        val expected = String(Base64.getMimeDecoder().decode(data.getAsJsonObject("documentContents").str(doc.str("documentId"))))
        assertEquals(expected, app.contentResolver.openInputStream(view.data!!)!!.reader().readText())
    }
}
