/*
 * Lets the user pick one of a task's actions, optionally find an extra reviewer by name, add
 * comments and submit the choice to the server. onCreate loads the task from the local database by
 * the id passed through show, builds the action buttons and wires the listeners. A submit runs
 * parsePutAction, then a cancellable five-second snackbar, then startPutAction, whose
 * PutUserTaskAction callback removes the cached summary and finishes with a result. GetReviewers
 * handles the reviewer search and feeds showChoiceOneReviewer. selectedAction and reviewerSelected
 * are the state read at submit time, and the progress bar replaces the form while a request is
 * pending.
 */
package br.com.evmevo.capex

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BaseTransientBottomBar
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import br.com.evmevo.capex.kpis.Analytics
import br.com.evmevo.capex.kpis.CrashlyticsHelper
import br.com.evmevo.capex.localdb.AppDatabase
import br.com.evmevo.capex.localdb.CapexUserDao
import br.com.evmevo.capex.localdb.TasksSummaryDao
import br.com.evmevo.capex.models.ResponseAdditionalReviews
import br.com.evmevo.capex.models.ResponseError
import br.com.evmevo.capex.models.Ria
import br.com.evmevo.capex.models.RiaDetail
import br.com.evmevo.capex.models.RiaUserAccount
import br.com.evmevo.capex.models.TaskSummary
import br.com.evmevo.capex.retrofit.ApiServer
import br.com.evmevo.capex.retrofit.RetrofitInitializer

import com.google.gson.Gson

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class RiaActionActivity : AppCompatActivity(), RadioGroup.OnCheckedChangeListener, SearchView.OnQueryTextListener {

    private val apiServer = RetrofitInitializer.apiServer
    private lateinit var tasksSummaryDao: TasksSummaryDao
    private lateinit var tasksSummary: TaskSummary
    /**
     * Text of the checked radio button; it stays empty until the user picks one, which
     * parsePutAction treats as no selection.
     */
    private var selectedAction: String = ""
    private lateinit var riaUserAccount: RiaUserAccount
    private lateinit var ria: Ria
    private lateinit var analytics: Analytics
    /**
     * Holds the created radio buttons in action order, and each button's id equals its index here,
     * which onCheckedChanged relies on.
     */
    private val buttonsAction: ArrayList<RadioButton> = ArrayList()
    /**
     * Set only from the reviewer dialog; startPutAction sends its network id only while the
     * selected action is the additional-reviewer one.
     */
    private var reviewerSelected: RiaUserAccount? = null

    /**
     * Callback for the reviewer search, holding the activity so it can update its views and show
     * the results.
     */
    class GetReviewers(private val riaActionActivity: RiaActionActivity) : Callback<ResponseAdditionalReviews> {

        override fun onFailure(call: Call<ResponseAdditionalReviews>, t: Throwable) {
            riaActionActivity.hideProgressBar()
            CrashlyticsHelper.general(riaActionActivity.findViewById<ScrollView>(R.id.scrollViewForm), t)
        }

        override fun onResponse(call: Call<ResponseAdditionalReviews>, response: Response<ResponseAdditionalReviews>) {
            try {
                val error = ResponseError.parse(response)
                if (error.hasError()) {
                    riaActionActivity.hideProgressBar()
                    // An error message containing "Invalid serialNumber" is replaced by a fixed
                    // text, and nothing else is shown.
                    if (error.parseApplicationErrorMessage().contains("Invalid serialNumber")) { riaActionActivity.showSnackBar("This Task is no longer with you"); return}
                    riaActionActivity.showSnackBar(error.parseApplicationErrorMessage())
                    return
                }

                val responseBody = response.body()
                if (responseBody != null) {
                    // An empty result list puts the typed query in the snackbar instead of opening
                    // an empty dialog.
                    if (responseBody.responseModel.isEmpty()) {
                        riaActionActivity.showSnackBar(String.format("Could not find any reviewer for %s", riaActionActivity.findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).query))
                        return
                    }

                    riaActionActivity.showChoiceOneReviewer(responseBody)
                }
            } finally {
                // Runs on every path, including the early returns, so the form comes back after
                // any answer.
                riaActionActivity.hideProgressBar()
            }
        }
    }


    /**
     * Callback for the action submission: success or the codes A001 and E005 close the screen,
     * while other errors keep it open with a message.
     */
    class PutUserTaskAction(private val riaActionActivity: RiaActionActivity) : Callback<Any?> {

        override fun onFailure(call: Call<Any?>, t: Throwable) {
            riaActionActivity.hideProgressBar()
            CrashlyticsHelper.general(riaActionActivity.findViewById<ScrollView>(R.id.scrollViewForm), t)
        }

        override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
            try {
                val error = ResponseError.parse(response)
                if (error.hasError()) {

                    // These two codes close the screen like a success, still removing the local
                    // summary, with a message that the task is gone.
                    if (arrayOf("A001", "E005").contains(error.applicationErrorCode)) {
                        finishRiaActionActivityWithError("This Task is no longer with you")
                        return
                    }
                    riaActionActivity.showSnackBar(error.parseApplicationErrorMessage())
                    return
                }
                // A failed answer without an error code is no success either.
                if (!response.isSuccessful) { onFailure(call, HttpException(response)); return }
                finishRiaActionActivityAndSendDoneAction()

            } finally {
                riaActionActivity.hideProgressBar()
            }
        }


        private fun finishRiaActionActivityAndSendDoneAction() {
            // Drops the cached summary so it is no longer stored locally, then returns a text such
            // as "RIA Approve." when the action is Approve.
            riaActionActivity.tasksSummaryDao.deleteById(riaActionActivity.tasksSummary.riaId)
            val goToParent = Intent()
            goToParent.putExtra(RESULT_DESCRIPTION_ACTION_DONE,"RIA ${riaActionActivity.getActionDescriptionSelected()}.")
            riaActionActivity.setResult(RESULT_CODE_ACTION_DONE, goToParent)
            riaActionActivity.finish()
        }


        /**
         * Uses the same result code as a success, so the caller can only tell the two apart by the
         * message text.
         */
        private fun finishRiaActionActivityWithError(message: String) {
            riaActionActivity.tasksSummaryDao.deleteById(riaActionActivity.tasksSummary.riaId)
            val goToParent = Intent()
            goToParent.putExtra(RESULT_DESCRIPTION_ACTION_DONE,message)
            riaActionActivity.setResult(RESULT_CODE_ACTION_DONE, goToParent)
            riaActionActivity.finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ria_action)

        // The current user's network id is reused for the reviewer search and as associateUserId
        // at submit.
        riaUserAccount = CapexUserDao(this).getUser()
        findViewById<LinearLayout>(R.id.backButton).setOnClickListener { onBackPressed() }
        tasksSummaryDao = AppDatabase.getInstance(this).tasksSummaryDao()
        val riaId = intent.getStringExtra(RIA_ID_PARAM)
        // The dao must be set before these lookups, and the summary row and the stored JSON are
        // both fetched by the same riaId.
        tasksSummary = tasksSummaryDao.getById(riaId)
        val riaJson = tasksSummaryDao.getTaskJsonById(riaId)
        // The full task is rebuilt from its stored JSON; its userTask supplies both the action
        // list and the serial number used on submit.
        ria = Gson().fromJson(riaJson.jsonText, Ria::class.java)
        analytics = Analytics(this)
        updateHeader(ria.riaDetail)
        findViewById<RadioGroup>(R.id.radioGroupActions).setOnCheckedChangeListener(this)
        findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).setOnQueryTextListener(this)

        findViewById<Button>(R.id.buttonRiaAction).setOnClickListener {
            // Only a valid selection starts the delayed submit; otherwise parsePutAction shows a
            // message and returns false.
            if (parsePutAction()) askActionCancel()
        }

        // Comments stay disabled until onCheckedChanged runs for the first action pick.
        findViewById<EditText>(R.id.editViewRiaActionComments).isEnabled = false

        // The disabled and enabled states get the same color, so the radio tint does not change
        // with state.
        val colorPrimaryStyle = ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf(android.R.attr.state_enabled)),
                intArrayOf(
                        Color.rgb(177, 31, 36),
                        Color.rgb(177, 31, 36)
                ))

        // No buttons are added when userTask or its actions are null, which leaves nothing to
        // select.
        ria.userTask?.actions?.forEachIndexed { index, action ->
            val radioButton = RadioButton(this)
            radioButton.text = action
            // Using the index as id lets onCheckedChanged map the checked id straight back to
            // buttonsAction.
            radioButton.id = index
            radioButton.buttonTintList = colorPrimaryStyle
            findViewById<RadioGroup>(R.id.radioGroupActions).addView(radioButton)
            buttonsAction.add(radioButton)
        }
    }


    private fun updateHeader(riaDetail: RiaDetail) {
        findViewById<TextView>(R.id.textViewRiaTitle).text = riaDetail.riaTitle
    }


    override fun onCheckedChanged(radioGroup: RadioGroup?, radioId: Int) {
        // For example, checking the third button gives radioId 2, so selectedAction becomes the
        // text of buttonsAction[2].
        selectedAction = buttonsAction[radioId].text.toString()
        val actionAdditionalReviewer = getActionSelected() == ACTION_ADDITIONAL_REVIEWER
        toggleSearchViewVisibility(actionAdditionalReviewer)

        // For other actions the reviewer entry layout is hidden here; for the reviewer action its
        // visibility is left to onQueryTextChange.
        if (!actionAdditionalReviewer) toggleInsertReviewerLayout(actionAdditionalReviewer)

        findViewById<EditText>(R.id.editViewRiaActionComments).isEnabled = true

        hideSoftInputKeyboard()
    }


    fun toggleSearchViewVisibility(showSearchView: Boolean) {
        findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).visibility = if (showSearchView) VISIBLE else GONE
        // Setting isIconified to false expands the field, and focus is requested only when the
        // field is shown.
        findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).isFocusable = true
        findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).isIconified = false
        if (showSearchView) findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).requestFocusFromTouch()
    }

    fun toggleInsertReviewerLayout(showInsertReviewer: Boolean) {
        findViewById<LinearLayout>(R.id.enterReviewerNameLayout).visibility = if (showInsertReviewer) VISIBLE else GONE
    }

    private fun getActionSelected() = selectedAction

    private fun getActionDescriptionSelected() = selectedAction

    override fun onQueryTextSubmit(textSearch: String?): Boolean {
        // A null query sends nothing; otherwise the form stays hidden until GetReviewers answers.
        if (textSearch != null) {
            showProgressBar()
            apiServer.getReviewers(textSearch, riaUserAccount.userNetworkId).enqueue(GetReviewers(this))
        }
        // Returning false lets the SearchView also run its default submit handling.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Shows the entry layout only for an empty query; null or any typed text, including the
        // name set by setReviewerSelected, hides it.
        toggleInsertReviewerLayout(newText.equals("", false))
        return false
    }

    private fun showProgressBar() {
        // Swaps the form for the progress bar, and hideProgressBar does the reverse.
        findViewById<ProgressBar>(R.id.progressBarAction).visibility = VISIBLE
        findViewById<ScrollView>(R.id.scrollViewForm).visibility = GONE
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarAction).visibility = GONE
        findViewById<ScrollView>(R.id.scrollViewForm).visibility = VISIBLE
    }


    private fun hideSoftInputKeyboard() {
        // There is nothing to hide when no view holds focus.
        if (currentFocus != null) {
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun showChoiceOneReviewer(responseAdditionalReviews: ResponseAdditionalReviews) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Additional reviewers found")
        // -1 preselects no entry, and which indexes responseModel in the same order as the mapped
        // display names.
        builder.setSingleChoiceItems(
                responseAdditionalReviews.responseModel.map { it.userDisplayName }.toTypedArray(),
                -1, DialogInterface.OnClickListener { dialog, which ->
            setReviewerSelected(responseAdditionalReviews.responseModel[which])
            dialog.dismiss()
        })
        // A null listener means Cancel only closes the dialog and leaves reviewerSelected as it
        // was.
        builder.setNegativeButton("Cancel", null)

        val dialog = builder.create()
        dialog.show()
    }

    private fun setReviewerSelected(riaUserAccount: RiaUserAccount) {
        reviewerSelected = riaUserAccount
        // Putting the name in the query fires onQueryTextChange, which hides the entry layout, and
        // focus then moves to the submit button.
        findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).setQuery(reviewerSelected!!.userDisplayName, false)
        findViewById<Button>(R.id.buttonRiaAction).requestFocusFromTouch()
    }

    /**
     * For the reviewer action a chosen reviewer is required; for any other action only a non-empty
     * selection.
     */
    private fun parsePutAction(): Boolean {
        if (getActionSelected() == ACTION_ADDITIONAL_REVIEWER) {

            if (reviewerSelected == null) {
                showSnackBar("Your need to find a reviewer.")
                findViewById<SearchView>(R.id.searchViewRiaActionAdditionalReview).requestFocusFromTouch()
                return false
            }
            return true
        }

        if (getActionSelected() == "") {
            showSnackBar("Please select an action.")
            return false
        }

        return true
    }


    private fun askActionCancel() {
        // 5000 is a custom duration in milliseconds, and the submit waits for it to run out.
        val snackBar = Snackbar.make(findViewById<ScrollView>(R.id.scrollViewForm), "Submitting ${getActionSelected()}", 5000)
        snackBar.setAction("CANCEL") { snackBar.dismiss() }
        snackBar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                findViewById<Button>(R.id.buttonRiaAction).isEnabled = true
                // Submit only when the snackbar ran out without being cancelled
                if (event == DISMISS_EVENT_TIMEOUT) startPutAction()
            }
        })


        // Disabling the button blocks a second countdown; onDismissed enables it again whether or
        // not the user cancelled.
        findViewById<Button>(R.id.buttonRiaAction).isEnabled = false
        snackBar.show()
    }

    private fun startPutAction() {
        val userTask = ria.userTask
        val associateUserId = riaUserAccount.userNetworkId
        val action = getActionSelected()
        // For example, a reviewer picked earlier and then a switch to another action gives an
        // empty targetUserId.
        val targetUserId = reviewerSelected?.takeIf { action == ACTION_ADDITIONAL_REVIEWER }?.userNetworkId ?: ""
        val comments = findViewById<EditText>(R.id.editViewRiaActionComments).text.toString()
        showProgressBar()
        // The submit is logged before the request, whatever its outcome.
        analytics.logSubmitRiaAction(action)
        // The answer is handled in PutUserTaskAction, which hides the progress bar on every
        // response.
        apiServer.putUserTaskAction(userTask!!.serialNumber, action, associateUserId, targetUserId, comments).enqueue(PutUserTaskAction(this))
    }

    private fun showSnackBar(message: String) {
        val snackBar = Snackbar.make(findViewById<ScrollView>(R.id.scrollViewForm), message, 10000)
        // 15dp in pixels: density 2.0 gives 30.5, which roundToInt turns into 31, added to the
        // left, right and bottom margins.
        val scale = 15 * (resources.displayMetrics.density) + 0.5f
        val snackLayout = snackBar.view
        val lp = snackLayout.layoutParams as FrameLayout.LayoutParams
        lp.setMargins(
                lp.leftMargin + scale.roundToInt(),
                lp.topMargin,
                lp.rightMargin + scale.roundToInt(),
                lp.bottomMargin + scale.roundToInt()
        )
        snackLayout.background = resources.getDrawable(R.drawable.rounded_edge_black)
        // With the rounded drawable as background, clipping to the outline keeps the content
        // inside its rounded edges.
        snackLayout.clipToOutline = true
        snackLayout.layoutParams = lp
        snackBar.show()
    }

    companion object {
        private const val RIA_ID_PARAM = "ria_id_param"
        private const val ACTION_ADDITIONAL_REVIEWER = "Additional Reviewer Required"
        const val REQUEST_CODE = 5002
        const val RESULT_CODE_ACTION_DONE = 1
        const val RESULT_DESCRIPTION_ACTION_DONE = "RESULT_DESCRIPTION_ACTION_DONE"

        /**
         * Starts this screen for a result with the task id; the caller gets
         * RESULT_CODE_ACTION_DONE and a RESULT_DESCRIPTION_ACTION_DONE text when an action is done
         * or the task is gone.
         */
        fun show(activity: Activity, riaId: String) {
            val goToRiaActionActivity = Intent(activity, RiaActionActivity::class.java)
            goToRiaActionActivity.putExtra(RIA_ID_PARAM, riaId)
            activity.startActivityForResult(goToRiaActionActivity, REQUEST_CODE)
        }
    }

}
