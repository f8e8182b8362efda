/*
 * Displays one task read from the local database as a stack of collapsible sections, and opens its
 * supporting documents in an outside viewer. onCreate parses the stored JSON into ria, registers
 * nine sections with RiaDetailsListView and shows the actions button only for a task with a
 * userTask. When a section opens, onSelectDetailListItem fills its content from ria through rows
 * and header, which append inflated label/value rows; amounts pass through money and formatKValue
 * first. Choosing a document enqueues a getDocument call whose GetDocument callback decodes the
 * base64 content into the cache and starts a viewer, while showProgressBar and hideProgressBar
 * swap the spinner and the scroll view around the request. A done result from RiaActionActivity is
 * handed back to this activity's caller.
 */
package br.com.evmevo.capex

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import br.com.evmevo.capex.kpis.Analytics
import br.com.evmevo.capex.kpis.CrashlyticsHelper
import br.com.evmevo.capex.localdb.AppDatabase
import br.com.evmevo.capex.localdb.CapexUserDao
import br.com.evmevo.capex.models.CostBenefitInfo
import br.com.evmevo.capex.models.ResponseError
import br.com.evmevo.capex.models.ResponseRiaDocument
import br.com.evmevo.capex.models.Ria
import br.com.evmevo.capex.models.RiaAuditTrails
import br.com.evmevo.capex.models.RiaBenefitInfo
import br.com.evmevo.capex.models.RiaDetail
import br.com.evmevo.capex.models.RiaDocument
import br.com.evmevo.capex.models.RiaFinancials
import br.com.evmevo.capex.models.RiaOnePagerInfo
import br.com.evmevo.capex.models.RiaReviewers
import br.com.evmevo.capex.models.RiaSpendDetailsInfo
import br.com.evmevo.capex.models.RiaUserAccount
import br.com.evmevo.capex.retrofit.RetrofitInitializer
import br.com.evmevo.capex.views.RiaDetailsListView
import br.com.evmevo.capex.views.RiaDetailsListView.ItemTag

import com.google.gson.Gson

import java.io.File
import java.util.Locale

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows one locally stored task: its title and an accordion of detail sections, filled when a
 * section opens. A task with a userTask also offers its actions through RiaActionActivity.
 */
class RiaDetailsActivity : AppCompatActivity(), RiaDetailsListView.Events {

    /**
     * Read once when the activity is constructed; every document request in this screen goes
     * through it.
     */
    private val apiServer = RetrofitInitializer.apiServer
    /**
     * Set from the intent in onCreate and used by the actions button for both analytics and
     * RiaActionActivity.
     */
    private lateinit var riaId: String
    /**
     * Parsed once in onCreate; every section is built from this object, so opening a section never
     * touches the network.
     */
    private lateinit var ria: Ria
    /**
     * Read from CapexUserDao in onCreate; its userNetworkId is sent with each document request.
     */
    private lateinit var riaUserAccount: RiaUserAccount
    private lateinit var analytics: Analytics
    private lateinit var riaDetailsListView: RiaDetailsListView

    /**
     * Callback for a single getDocument call; it keeps the chosen RiaDocument so that its name can
     * label the error message or name the file when the response carries no name.
     */
    class GetDocument(private val riaDetailsActivity: RiaDetailsActivity,
                      private val riaDocument: RiaDocument) : Callback<ResponseRiaDocument> {

        override fun onFailure(call: Call<ResponseRiaDocument>, t: Throwable) {
            // The spinner is removed first, so the details come back even when the request never
            // reached the server.
            riaDetailsActivity.hideProgressBar()
            CrashlyticsHelper.general(riaDetailsActivity.findViewById<ScrollView>(R.id.scrollViewRiaDetails), t)
        }

        override fun onResponse(call: Call<ResponseRiaDocument>, response: Response<ResponseRiaDocument>) {
            try {
                // When ResponseError reports an error its message is shown and nothing is opened;
                // the finally block below still restores the screen.
                val error = ResponseError.parse(response)
                if (error.hasError()) {
                    riaDetailsActivity.showSnackBar(error.parseApplicationErrorMessage())
                    return
                }
                // A null body or a document without content shows no file, only a message.
                val document: RiaDocument? = response.body()?.responseModel
                val content = document?.document
                if (content == null) {
                    riaDetailsActivity.showSnackBar("Could not load ${riaDocument.documentName}")
                    return
                }
                // A non-null content implies a non-null document here; the response's own name
                // wins and the chosen entry's documentName is the fallback, so a response without
                // a name still writes a named file.
                riaDetailsActivity.openDocument(document?.documentName ?: riaDocument.documentName, content)
            } finally {
                // Runs after each early return above and after openDocument, so the spinner never
                // stays up once any response has arrived.
                riaDetailsActivity.hideProgressBar()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ria_details)

        riaUserAccount = CapexUserDao(this).getUser()
        analytics = Analytics(this)
        findViewById<LinearLayout>(R.id.backButton).setOnClickListener { onBackPressed() }

        // A missing extra throws at this point, so every start must go through show, which always
        // puts the id in.
        riaId = intent.getStringExtra(RIA_ID_PARAM)!!
        // The id must already exist in the local task tables; the stored JSON is parsed into a Ria.
        val riaJson = AppDatabase.getInstance(this).tasksSummaryDao().getTaskJsonById(riaId)
        ria = Gson().fromJson(riaJson.jsonText, Ria::class.java)

        findViewById<TextView>(R.id.textViewRiaTitle).text = ria.riaDetail.riaTitle

        // Sections appear in the order of the add calls below; the tag given with each add is the
        // value onSelectDetailListItem switches on.
        riaDetailsListView = RiaDetailsListView(findViewById(R.id.linearLayoutRiaDetailsList), this)
        riaDetailsListView.add(ItemTag.PROJECT_DETAILS, getString(R.string.ria_details_project_details))
        riaDetailsListView.add(ItemTag.CLASSIFICATION, getString(R.string.ria_details_classification))
        riaDetailsListView.add(ItemTag.SPENDING_DETAILS, getString(R.string.ria_details_spending_details))
        riaDetailsListView.add(ItemTag.BUDGETED_AND_REQUESTED, getString(R.string.ria_details_budgeted_and_requested))
        riaDetailsListView.add(ItemTag.FINANCIALS, getString(R.string.ria_details_financials))
        riaDetailsListView.add(ItemTag.SUPPORTING_DOCUMENTS, getString(R.string.ria_details_supporting_documents))
        riaDetailsListView.add(ItemTag.REVIEWERS, getString(R.string.ria_details_reviewers))
        riaDetailsListView.add(ItemTag.AUDIT_TRAIL, getString(R.string.ria_details_audit_trail))
        riaDetailsListView.add(ItemTag.BENEFITS, getString(R.string.ria_details_benefits))

        // Only a task assigned to the user carries a userTask; an associated-only RIA has no
        // actions.
        val buttonActions = findViewById<Button>(R.id.buttonRiaDetailsActions)
        buttonActions.visibility = if (ria.userTask != null) VISIBLE else GONE
        buttonActions.setOnClickListener {
            analytics.logOpenRiaActions(riaId)
            RiaActionActivity.show(this, riaId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A done action is passed on unchanged, so the list reloads and shows its message.
        if (requestCode == RiaActionActivity.REQUEST_CODE && resultCode == RiaActionActivity.RESULT_CODE_ACTION_DONE) {
            // Any other result, such as leaving the actions without completing one, keeps these
            // details open.
            setResult(resultCode, data)
            finish()
        }
    }

    /**
     * Sections are rebuilt from ria every time they open; nothing from an earlier opening is
     * reused.
     */
    override fun onSelectDetailListItem(riaDetailListItemView: View, itemTag: ItemTag, title: String) {
        val content = riaDetailListItemView.findViewById<LinearLayout>(R.id.linearLayoutContent)
        // Closing an item already emptied and hid its content.
        if (content.visibility != VISIBLE) return
        analytics.logExpandRiaDetails(title)

        val riaDetail = ria.riaDetail
        // Gson may leave any nested object or list null, whatever its declared type.
        val onePager: RiaOnePagerInfo? = riaDetail.onePagerInfo
        // Each branch only appends views to content, and null nested data shrinks a section rather
        // than failing, through orEmpty and the nullable parameters.
        when (itemTag) {
            ItemTag.PROJECT_DETAILS -> showProjectDetails(content, riaDetail)
            ItemTag.CLASSIFICATION -> showClassification(content, riaDetail)
            ItemTag.SPENDING_DETAILS -> showSpendingDetails(content, riaDetail.spendDetailsInfo, onePager)
            ItemTag.BUDGETED_AND_REQUESTED -> showBudgetedAndRequested(content, riaDetail, onePager)
            ItemTag.FINANCIALS -> showFinancials(content, onePager)
            ItemTag.SUPPORTING_DOCUMENTS -> {
                // The list is made non-null once and then shared by the hider and the loop, so
                // both see the same entries; each document is bound together with its index.
                val riaDocuments = riaDetail.riaDocuments.orEmpty()
                val binder = SupportingDocumentBinder(this, content, SupportingDocumentLastHider(riaDocuments), ria)
                riaDocuments.forEachIndexed { i, riaDocument -> binder(i, riaDocument) }
            }
            ItemTag.REVIEWERS -> showReviewers(content, riaDetail)
            ItemTag.AUDIT_TRAIL -> showAuditTrails(content, riaDetail.riaAuditTrails.orEmpty())
            ItemTag.BENEFITS -> showBenefits(content, onePager?.benefitInfo)
        }
    }

    /**
     * Fifteen scalar rows come first, then for each related RIA a bold heading and eight rows, so
     * two relationships add eighteen more views.
     */
    private fun showProjectDetails(content: LinearLayout, d: RiaDetail) {
        rows(content,
                "RIA Number" to d.riaNumber,
                "RIA Type" to d.riaType,
                "Title" to d.riaTitle,
                "Budget Year" to d.budgetYear,
                "Description" to d.projectDescription,
                "Justification" to d.projectJustification,
                "Project Owners" to d.projectOwners,
                "Project Notifier" to d.projectNotifier,
                "Currency" to d.currency,
                "Total Project Amount" to money(d.totalProjectAmount),
                "Project Start Date" to d.projectStartDate,
                "Project End Date" to d.projectEndDate,
                "Benefit Start Date" to d.benefitStartDate,
                "Funding Source" to d.projectFundingSource,
                "Estimated Current Year Cash Flow" to d.estimatedCurrentYearCashFlow)
        d.riaRelationships.orEmpty().forEach {
            header(content, "Related RIA ${it.number}")
            rows(content,
                    "RIA Id" to it.riaId,
                    "Type" to it.type,
                    "Status" to it.status,
                    "Budget Year" to it.budgetYear,
                    "Budget Amount" to money(it.budgetAmount),
                    "Request Amount" to money(it.requestAmount),
                    "Project Start Date" to it.projectStartDate,
                    "Project Completion Date" to it.projectCompletionDate)
        }
    }

    /**
     * Each row joins a code and its name, so a region id of 3 with the name South shows "3 -
     * South".
     */
    private fun showClassification(content: LinearLayout, d: RiaDetail) {
        rows(content,
                "Region" to joined(d.regionId, d.regionName),
                "Zone" to joined(d.zoneCode, d.zoneName),
                "Country" to joined(d.countryCode, d.countryName),
                "Plant" to joined(d.plantCode, d.plantName),
                "Package" to joined(d.packageCode, d.packageName),
                "Category" to joined(d.categoryCode, d.categoryName),
                "Subpackage" to joined(d.subpackageCode, d.subpackageName),
                "Area" to joined(d.areaCode, d.areaName),
                "Business Stream" to joined(d.businessStreamCode, d.businessStreamName),
                "ZX Specification" to joined(d.zxSpecificationCode, d.zxSpecificationName))
    }

    /**
     * A null spendDetailsInfo skips only its own block; the monthly capex spending and the
     * component summary from the one-pager still render.
     */
    private fun showSpendingDetails(content: LinearLayout, spendDetailsInfo: RiaSpendDetailsInfo?, onePager: RiaOnePagerInfo?) {
        if (spendDetailsInfo != null) {
            rows(content,
                    "Start Year" to spendDetailsInfo.startYear,
                    "Completion Year" to spendDetailsInfo.completionYear,
                    "Budget Year" to spendDetailsInfo.budgetYear)
            spendDetailsInfo.spendDetails.orEmpty().forEach {
                header(content, it.description)
                rows(content,
                        "Type" to it.type,
                        "Component Class" to it.componentClass,
                        "Price" to money(it.price),
                        "Quantity" to it.quantity,
                        "Total" to money(it.total),
                        "Past Approved" to money(it.pastApprovedAmount),
                        "Current Request" to money(it.currentRequestAmount),
                        "Future Expense" to money(it.futureExpenseAmount),
                        "Year 2" to money(it.year2Amount),
                        "Year 3" to money(it.year3Amount),
                        "Year 4" to money(it.year4Amount),
                        "Year 5" to money(it.year5Amount))
            }
        }
        onePager?.currentYearCapexSpending.orEmpty().forEach {
            header(content, "Capex Spending ${it.type} ${it.year}")
            rows(content,
                    "Jan" to money(it.janAmount), "Feb" to money(it.febAmount), "Mar" to money(it.marAmount),
                    "Apr" to money(it.aprAmount), "May" to money(it.mayAmount), "Jun" to money(it.junAmount),
                    "Jul" to money(it.julAmount), "Aug" to money(it.augAmount), "Sep" to money(it.sepAmount),
                    "Oct" to money(it.octAmount), "Nov" to money(it.novAmount), "Dec" to money(it.decAmount),
                    "Total" to money(it.totalAmount))
        }
        val componentSummary = onePager?.componentSummary.orEmpty()
        // The heading is added only when at least one component exists, so an empty summary leaves
        // no lone title.
        if (componentSummary.isNotEmpty()) header(content, "Component Summary")
        componentSummary.forEach { rows(content, it.componentName to money(it.totalAmount)) }
    }

    /**
     * Without a one-pager only the two RiaDetail amounts and the transfers appear; with one, five
     * headed blocks of four rows each follow those amounts.
     */
    private fun showBudgetedAndRequested(content: LinearLayout, d: RiaDetail, p: RiaOnePagerInfo?) {
        rows(content,
                "Capital RIA Amount" to money(d.capitalRIAAmount),
                "Over/Under Budget" to money(d.overUnderBudget))
        if (p != null) {
            rows(content,
                    "Original Budget" to money(p.originalBudget),
                    "Amount To Be Approved" to money(p.amountToBeApproved))
            header(content, "Budgeted")
            yearRows(content, p.budgettedPrevYear, p.budgettedCurrentYear, p.budgettedNextYear, p.budgettedTotal)
            header(content, "Approved")
            yearRows(content, p.approvedPrevYear, p.approvedCurrentYear, p.approvedNextYear, p.approvedTotal)
            header(content, "Requested")
            yearRows(content, p.requestedPrevYear, p.requestedCurrentYear, p.requestedNextYear, p.requestedTotal)
            header(content, "Total")
            yearRows(content, p.totalPrevYear, p.totalCurrentYear, p.totalNextYear, p.totalTotal)
            header(content, "Difference")
            yearRows(content, p.differencePrevYear, p.differenceCurrentYear, p.differenceNextYear, p.differenceTotal)
        }
        d.transactions.orEmpty().forEach {
            header(content, "Transfer ${it.transferForm}")
            rows(content,
                    "Type" to it.type,
                    "Available Amount" to money(it.availableAmount),
                    "Request Amount" to money(it.requestAmount))
        }
    }

    /**
     * The labels name relative years, so the same four rows serve the budgeted, approved,
     * requested, total and difference blocks.
     */
    private fun yearRows(content: LinearLayout, prevYear: Double?, currentYear: Double?, nextYear: Double?, total: Double?) {
        rows(content,
                "Previous Year" to money(prevYear),
                "Current Year" to money(currentYear),
                "Next Year" to money(nextYear),
                "Total" to money(total))
    }

    /**
     * No one-pager leaves the section empty, since all its figures come from there.
     */
    private fun showFinancials(content: LinearLayout, p: RiaOnePagerInfo?) {
        if (p == null) return
        rows(content,
                "NPV" to money(p.npv),
                "IRR" to p.irr,
                "Terminal Value" to money(p.terminalValue),
                "Payback" to p.payback)
        // sortedWith returns a new sorted list, so the stored order inside ria is left as it was;
        // the year headings follow the comparator's order.
        p.financials.orEmpty().sortedWith(RiaFinancialsYearComparator()).forEach { f: RiaFinancials ->
            header(content, "Year ${f.year}")
            rows(content,
                    "Benefits" to money(f.benefits),
                    "Opex" to money(f.opex),
                    "EBITDA" to money(f.ebitda),
                    "Depreciation" to money(f.depreciation),
                    "EBIT" to money(f.ebit),
                    "Tax" to money(f.tax),
                    "Capex" to money(f.capex),
                    "FCF" to money(f.fcf),
                    "Cumulative FCF" to money(f.cumulativeFCF))
        }
    }

    /**
     * The last reviewer row comes first, then one inflated row per new activity; a reviewer
     * sharing the previous activity goes through formatName instead of getting a row of its own.
     */
    private fun showReviewers(content: LinearLayout, d: RiaDetail) {
        rows(content, "Last Reviewer" to d.lastReviewer)
        val reviewers = d.reviewers.orEmpty()
        // Built once from the whole list, then passed into formatName and called with each new row
        // and its index.
        val hideLastLine = ReviewerLastLineHider(reviewers)
        val formatName = ReviewerNameFormatter(content, hideLastLine)
        reviewers.forEachIndexed { i, reviewer: RiaReviewers ->
            // A reviewer of the same activity as the previous one joins that row.
            if (ReviewerSameActivity(i, reviewers, reviewer)) {
                formatName(i, reviewer)
            } else {
                layoutInflater.inflate(R.layout.layout_ria_details_reviewers_item, content)
                // inflate with a root attaches the new view and returns the root itself, so the
                // new row has to be read back as content's last child.
                val row = content.getChildAt(content.childCount - 1)
                row.findViewById<TextView>(R.id.textViewReviewersActivityName).text = reviewer.activityName
                row.findViewById<TextView>(R.id.textViewReviewersDisplayName).text = reviewer.displayName
                ReviewerStatusIcon(row, reviewer)
                ReviewerFirstLineHider(row, i)
                hideLastLine(row, i)
            }
        }
    }

    /**
     * Each entry becomes a heading with its action date over six rows, listed in the comparator's
     * order rather than the stored one.
     */
    private fun showAuditTrails(content: LinearLayout, auditTrails: List<RiaAuditTrails>) {
        auditTrails.sortedWith(RiaAuditTrailDateComparator()).forEach {
            header(content, it.actionDate)
            rows(content,
                    "Id" to it.riaAuditTrailId,
                    "Name" to it.displayName,
                    "Network Id" to it.networkId,
                    "Activity" to it.activityName,
                    "Action" to it.action,
                    "Comments" to it.comments)
        }
    }

    /**
     * No benefit info leaves the section empty; otherwise the benefit and cost-benefit lists each
     * add one headed block per entry.
     */
    private fun showBenefits(content: LinearLayout, benefitInfo: RiaBenefitInfo?) {
        if (benefitInfo == null) return
        rows(content,
                "Benefit Type" to benefitInfo.benefitType,
                "Start Year" to benefitInfo.startYear,
                "Completion Year" to benefitInfo.completionYear)
        benefitInfo.benefitDetails.orEmpty().forEach { costBenefitRows(content, "Benefit", it) }
        benefitInfo.costBenefitDetails.orEmpty().forEach { costBenefitRows(content, "Cost Benefit", it) }
    }

    /**
     * kind only prefixes the heading: "Benefit" with a benefitName of Energy gives "Benefit
     * Energy", followed by fourteen rows.
     */
    private fun costBenefitRows(content: LinearLayout, kind: String, c: CostBenefitInfo) {
        header(content, "$kind ${c.benefitName}")
        rows(content,
                "Savings Classification" to c.savingsClassification,
                "Cost Area" to c.costArea,
                "Comments" to c.comments,
                "Year 0" to money(c.year0Amount), "Year 1" to money(c.year1Amount),
                "Year 2" to money(c.year2Amount), "Year 3" to money(c.year3Amount),
                "Year 4" to money(c.year4Amount), "Year 5" to money(c.year5Amount),
                "Year 6" to money(c.year6Amount), "Year 7" to money(c.year7Amount),
                "Year 8" to money(c.year8Amount), "Year 9" to money(c.year9Amount),
                "Year 10" to money(c.year10Amount))
    }

    /**
     * Appends one label/value row per pair; a null value shows as "-".
     */
    private fun rows(content: LinearLayout, vararg labelValues: Pair<String, Any?>) {
        labelValues.forEach { (label, value) ->
            layoutInflater.inflate(R.layout.layout_ria_details_row, content)
            val row = content.getChildAt(content.childCount - 1)
            row.findViewById<TextView>(R.id.textViewRowLabel).text = label
            // toString lets strings, numbers and money's formatted text share one row layout: 2020
            // shows "2020", and a null value shows "-".
            row.findViewById<TextView>(R.id.textViewRowValue).text = value?.toString() ?: "-"
        }
    }

    /**
     * A row with only a bold label, heading the rows of one list entry.
     */
    private fun header(content: LinearLayout, title: String?) {
        // The value is an empty string rather than null, so a header row shows no dash beside its
        // title; a null title becomes an empty label.
        rows(content, (title ?: "") to "")
        // The row just appended by rows is the last child, so only the header's label turns bold.
        content.getChildAt(content.childCount - 1).findViewById<TextView>(R.id.textViewRowLabel).setTypeface(null, Typeface.BOLD)
    }

    /**
     * Nulls are dropped before joining, so a code without a name shows the code alone, with no
     * separator.
     */
    private fun joined(code: Any?, name: Any?) = listOfNotNull(code, name).joinToString(" - ")

    /**
     * A null amount stays null so rows prints "-"; 2500.0 becomes "2.5 (K$)".
     */
    private fun money(value: Double?) = value?.let { "${formatKValue(it)} (K$)" }

    fun onRiaSupportingDocumentSelected(riaId: String, riaDocument: RiaDocument) {
        // The spinner takes the place of the scroll view until GetDocument hides it on failure or
        // on any response.
        showProgressBar()
        // The riaId argument is sent as given, together with the signed-in user's network id and
        // the document id as text.
        apiServer.getDocument(riaDocument.documentId.toString(), riaUserAccount.userNetworkId, riaId)
                .enqueue(GetDocument(this, riaDocument))
    }

    /**
     * Writes the base64 content to the documents folder of the cache and opens it in a viewer
     * through the FileProvider.
     */
    private fun openDocument(documentName: String, base64Content: String) {
        try {
            // The documents folder inside the cache is created on demand; mkdirs leaves an
            // existing folder as it is.
            val folder = File(cacheDir, DOCUMENTS_FOLDER).apply { mkdirs() }
            // Replacing the separator keeps the file directly inside that folder: "a/b.pdf" is
            // written as "a_b.pdf", and a document with the same name overwrites the earlier copy.
            val file = File(folder, documentName.replace(File.separatorChar, '_'))
            // Base64.DEFAULT accepts line breaks within the text; malformed input throws
            // IllegalArgumentException, which the general catch below handles.
            file.writeBytes(Base64.decode(base64Content, Base64.DEFAULT))

            val uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file)
            val mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(documentName.substringAfterLast('.', "").lowercase(Locale.US)) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, mimeType)
            // Without this grant the viewer app could not read the content URI that the
            // FileProvider hands out.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showSnackBar("No application found to open $documentName")
        } catch (e: Exception) {
            CrashlyticsHelper.general(findViewById<ScrollView>(R.id.scrollViewRiaDetails), e)
        }
    }

    private fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarRiaDetails).visibility = VISIBLE
        findViewById<ScrollView>(R.id.scrollViewRiaDetails).visibility = GONE
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarRiaDetails).visibility = GONE
        findViewById<ScrollView>(R.id.scrollViewRiaDetails).visibility = VISIBLE
    }

    private fun showSnackBar(message: String) {
        // 10000 is a custom duration in milliseconds, so the message stays for ten seconds.
        val snackBar = Snackbar.make(findViewById<ScrollView>(R.id.scrollViewRiaDetails), message, 10000)
        // 15 dp in pixels, added to the left, right and bottom margins.
        val scale = 15 * (resources.displayMetrics.density) + 0.5f
        val snackLayout = snackBar.view
        // The cast requires the snackbar view's layout params to be FrameLayout.LayoutParams; any
        // other kind throws ClassCastException here.
        val lp = snackLayout.layoutParams as FrameLayout.LayoutParams
        lp.setMargins(
                lp.leftMargin + scale.roundToInt(),
                lp.topMargin,
                lp.rightMargin + scale.roundToInt(),
                lp.bottomMargin + scale.roundToInt()
        )
        snackLayout.background = resources.getDrawable(R.drawable.rounded_edge_black)
        // Clipping to the outline makes the content follow the rounded corners of the background.
        snackLayout.clipToOutline = true
        // Assigned back so that the changed margins take effect.
        snackLayout.layoutParams = lp
        snackBar.show()
    }

    companion object {
        private const val RIA_ID_PARAM = "ria_id_param"
        private const val DOCUMENTS_FOLDER = "documents"
        /**
         * getUriForFile throws when no provider with this authority covers the documents folder;
         * openDocument's general catch handles that case.
         */
        private const val FILE_PROVIDER_AUTHORITY = "br.com.evmevo.capex.fileprovider"

        /**
         * Opens the details of a locally stored task. It is started for RiaActionActivity's
         * request code, so a done action passed on from here reaches the caller's
         * onActivityResult.
         */
        fun show(activity: Activity, riaId: String) {
            val goToRiaDetailsActivity = Intent(activity, RiaDetailsActivity::class.java)
            goToRiaDetailsActivity.putExtra(RIA_ID_PARAM, riaId)
            activity.startActivityForResult(goToRiaDetailsActivity, RiaActionActivity.REQUEST_CODE)
        }

        /**
         * The amount in thousands with grouping and one decimal: 1234567.0 gives "1,234.6".
         */
        fun formatKValue(value: Double): String = String.format(Locale.US, "%,.1f", value / 1000)
    }
}
