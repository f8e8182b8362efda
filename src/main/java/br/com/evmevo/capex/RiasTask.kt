/*
 * Downloads the RIAs assigned to the user and the RIAs associated to the user, page by page, and
 * stores each one as a summary plus JSON through the DAO inside an AsyncTask. doInBackground
 * fetches assignments first, then associations unless the task was cancelled. Each response
 * handler persists its page and recursively requests the next one while existsNextPage allows it.
 * Page 0 of each list clears that list's stored rows first, so a full sync replaces earlier data.
 * Server error messages go through publishProgress so onTaskFailure(String) runs on the UI thread.
 */
package br.com.evmevo.capex

import android.os.AsyncTask
import android.util.Log

import br.com.evmevo.capex.localdb.TasksSummaryDao
import br.com.evmevo.capex.models.ResponseAssingnedToMe
import br.com.evmevo.capex.models.ResponseAssociatedToMe
import br.com.evmevo.capex.models.ResponseError
import br.com.evmevo.capex.models.Ria
import br.com.evmevo.capex.models.RiaDetail
import br.com.evmevo.capex.models.TaskJson
import br.com.evmevo.capex.models.TaskSummary
import br.com.evmevo.capex.retrofit.ApiServer
import br.com.evmevo.capex.retrofit.RetrofitInitializer

import com.crashlytics.android.Crashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.gson.Gson

import retrofit2.Response

/**
 * Get RIAs associated
 * to the current user and RIAs assigned to the current user
 */
class RiasTask(
        private val networkId: String,
        private val page: Int,
        private val limit: Int = 10,
        private val dao: TasksSummaryDao,
        private val callback: RiasTask.Callback? = null) : AsyncTask<Void, String, Any>() {

    companion object {
        /**
         * Suffixes keep both lists apart in storage, so an RIA with id 42 that is both assigned
         * and associated is kept under "42_AS" and "42_AC".
         */
        const val SUFFIX_ASSIGNED_TO_ME = "_AS"
        const val SUFFIX_ASSOCIATED_TO_ME = "_AC"
    }

    interface Callback {

        fun isOnline(): Boolean
        fun onTaskComplete()
        fun onTaskFailure(message: String?)
        fun onTaskFailure(cause: Throwable)
        fun onAccessDenied(message: String)
    }

    private val apiServer: ApiServer = RetrofitInitializer.apiServer

    override fun onPreExecute() {
        // Only an explicit false cancels; with no callback the task always runs, and a cancelled
        // AsyncTask never reaches onPostExecute.
        if (callback?.isOnline() == false) {
            cancel(true)
        }
    }

    override fun onProgressUpdate(vararg values: String?) {
        if (values.isNotEmpty()) {
            // Every publishProgress call here passes a single message, so only the first value is
            // reported.
            callback?.onTaskFailure(values.first())
        }
    }

    override fun doInBackground(vararg params: Void?): Any {
        getNewAssignments(this.page)
        // Access denied cancels the task; the associations are then not fetched.
        if (!isCancelled) getNewAssociations(this.page)
        // The result is ignored by onPostExecute.
        return Any()
    }

    private fun getNewAssociations(page: Int) {
        try {
            // execute() blocks, which is acceptable off the main thread; exceptions, including a
            // null body, reach onTaskFailure(Throwable) directly from the background thread.
            val response = apiServer.getUserRia(this.networkId, page, this.limit).execute()
            handleAssociationResponse(response)
        } catch (exception: Exception) {
            callback?.onTaskFailure(exception)
        }
    }

    private fun handleAssociationResponse(response: Response<ResponseAssociatedToMe>) {
        val error = ResponseError.parse(response)

        if (error.hasError()) {
            publishProgress(error.parseApplicationErrorMessage())
            return
        }

        // Once no error is parsed the body is asserted non-null; a null body throws and is caught
        // in getNewAssociations.
        val responseBody = response.body()!!
        handleNewAssociations(responseBody)

        // Pages are zero-based, so after page 0 of 3 this requests page 1; each further page adds
        // one level of recursion.
        val nextPage = responseBody.currentPage + 1
        if (existsNextPage(nextPage, responseBody.numberOfPages)) {
            getNewAssociations(nextPage)
        }
    }

    override fun onPostExecute(result: Any?) {
        callback?.onTaskComplete()
    }

    private fun getNewAssignments(page: Int) {

        // A new trace is created for every page, because getNewAssignments calls itself for the
        // following pages.
        val trace: Trace = FirebasePerformance.getInstance()
                .newTrace("PROCESS_USER_TASK")

        try {
            val response = apiServer.getUserTask(networkId, page, limit).execute()
            handleAssigmentResponse(trace, response)

        } catch (exception: Exception) {
            // Also catches failures while handling this page, such as a missing userTask or a DAO
            // error.
            handleAssigmentFailure(trace, exception)
        }
    }

    private fun handleAssigmentFailure(requestTrace: Trace, cause: Exception) {
        requestTrace.stop()

        // A failure without a message publishes its class name.
        (cause.message ?: cause.toString()).let { message ->
            publishProgress(message)
            Log.e("USER_TASK_REQUEST_ERROR", message)
        }

        Crashlytics.logException(cause)
    }

    private fun handleAssigmentResponse(requestTrace: Trace, response: Response<ResponseAssingnedToMe>) {

        // The trace starts only after the response arrives, so it measures error parsing and
        // persistence rather than the network call.
        requestTrace.start()

        val error = ResponseError.parse(response)

        if (error.hasError()) {

            // E001 cancels the whole task, so doInBackground skips the associations and
            // onTaskComplete is not called; any other error only stops paging for this list.
            if (error.applicationErrorCode == "E001") {
                callback?.onAccessDenied("Access denied by Capex 360")
                cancel(true)
                return
            }

            publishProgress(error.parseApplicationErrorMessage())
            return
        }

        val responseBody = response.body()!!
        this.handleNewAssignments(responseBody, requestTrace)

        val nextPage = responseBody.currentPage + 1
        if (existsNextPage(nextPage, responseBody.numberOfPages)) {
            this.getNewAssignments(nextPage)
        }
    }

    private fun handleNewAssociations(response: ResponseAssociatedToMe) {

        //Cleans associated to me before the first page
        if (response.currentPage == 0) {
            cleanAssociatedToMe()
        }

        val gson = Gson()
        // Associations arrive as RiaDetail items and are wrapped in a Ria before serializing.
        for (ria in response.responseModel) {
            val stringContent = gson.toJson(Ria(ria.riaId, null, ria))

            val riaId = "${ria.riaId}$SUFFIX_ASSOCIATED_TO_ME"
            val summary = createAssociatedToMe(riaId, ria, status(ria))

            persistTaskSummary(summary, riaId, stringContent)
        }
    }

    private fun handleNewAssignments(
            responseBody: ResponseAssingnedToMe,
            requestTrace: Trace
    ) {

        try {

            val userTasks = responseBody.responseModel
            val gson = Gson()

            //Cleans assigned to me before the first page
            if (responseBody.currentPage == 0) {
                cleanAssignedToMe()
            }

            for (ria: Ria in userTasks) {
                val stringContent = gson.toJson(ria)
                val riaId = "${ria.riaDetail.riaId}$SUFFIX_ASSIGNED_TO_ME"

                // Assigned RIAs are always stored with an empty status.
                val summary = createAssignedToMe(riaId, ria.riaDetail, ria, "")

                persistTaskSummary(summary, riaId, stringContent)
            }

        } finally {
            requestTrace.stop()
        }
    }

    private fun persistTaskSummary(userTaskSummary: TaskSummary, riaId: String, json: String) {
        // The JSON row is stamped with the current time in milliseconds.
        dao.insertOrUpdate(userTaskSummary, TaskJson(riaId, json, System.currentTimeMillis()))
    }

    private fun cleanAssignedToMe() {
        dao.deleteAllAssignedToMe()
    }

    private fun createAssignedToMe(
            riaId: String,
            riaDetail: RiaDetail,
            ria: Ria,
            status: String
    ): TaskSummary {
        // The start date comes from userTask, which must be non-null; true/false mark the row as
        // assigned-to-me, and the budget year is stored as 0.
        return TaskSummary(riaId,
                riaDetail.riaTitle,
                ria.userTask!!.taskStartDate,
                riaDetail.zoneCode,
                riaDetail.zoneName,
                riaDetail.countryCode,
                riaDetail.onePagerInfo.amountToBeApproved,
                riaDetail.zxSpecificationCode,
                status,
                true,
                false,
                0,
                ria.riaDetail.riaNumber)
    }

    private fun createAssociatedToMe(
            riaId: String,
            riaDetail: RiaDetail,
            status: String
    ): TaskSummary {
        // The associated row uses the project start date, reversed flags and the RIA's own budget
        // year.
        return TaskSummary(riaId,
                riaDetail.riaTitle,
                riaDetail.projectStartDate,
                riaDetail.zoneCode,
                riaDetail.zoneName,
                riaDetail.countryCode,
                riaDetail.onePagerInfo.amountToBeApproved,
                riaDetail.zxSpecificationCode,
                status,
                false,
                true,
                riaDetail.budgetYear,
                riaDetail.riaNumber)
    }

    private fun cleanAssociatedToMe() {
        dao.deleteAllAssociatedToMe()
    }

    /**
     * Takes the index of the page about to be requested and allows it up to the last index; with
     * numberOfPages 3, pages 1 and 2 are fetched after page 0.
     */
    private fun existsNextPage(currentPage: Int, pagesCount: Int): Boolean {
        // Logs the candidate index even when it is past the last page.
        Log.i("Capex360", "Sync page: $currentPage")

        return currentPage < pagesCount
    }

    private fun status(ria: RiaDetail): String {
        // Only the last relationship counts: a final status of "Approved" yields "Status -
        // Approved", and no relationships yields "".
        return if (ria.riaRelationships.isEmpty()) "" else
            "Status - ${ria.riaRelationships.last().status}"
    }
}
