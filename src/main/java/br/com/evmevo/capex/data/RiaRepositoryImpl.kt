/*
 * Loads the user's assigned and associated RIA lists page by page from ApiServer, caches each item
 * through TasksSummaryDao and hands the page back to the caller. Refresh methods clear the
 * matching cached rows and request page 0, while fetch-more methods request the given page without
 * clearing. Both paths use an enqueued Retrofit callback that turns each item into a TaskSummary,
 * stores it with its JSON, appends a footer entry when a next page exists, and then calls
 * onComplete with Success or Error. Assigned and associated rows share one cache and are told
 * apart by a key suffix and two flags.
 */
package br.com.evmevo.capex.data

import br.com.evmevo.capex.localdb.TasksSummaryDao
import br.com.evmevo.capex.models.ResponseAssingnedToMe
import br.com.evmevo.capex.models.ResponseAssociatedToMe
import br.com.evmevo.capex.models.ResponseError
import br.com.evmevo.capex.models.Ria
import br.com.evmevo.capex.models.RiaDetail
import br.com.evmevo.capex.models.TaskJson
import br.com.evmevo.capex.models.TaskSummary
import br.com.evmevo.capex.retrofit.ApiServer
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Page size sent with every list request, for assigned and associated lists alike.
 */
const val PAGE_THRESHOLD = 10

/**
 * Suffix added to the RIA id to build cache keys, so an RIA that is both assigned and associated
 * keeps two rows: id 42 gives 42_AS here and 42_AC below.
 */
internal const val TYPE_ASSIGNED = "AS"

internal const val TYPE_ASSOCIATED = "AC"

/**
 * Results reach callers only through onComplete, because every public method returns before the
 * network call finishes.
 */
class RiaRepositoryImpl(
    private val service: ApiServer,
    private val dao: TasksSummaryDao
) : RiaRepository {

    override fun refreshAssigned(
        networkId: String,
        onComplete: (result: PageResult<TaskSummary>) -> Unit
    ) {
        // Clearing runs on the calling thread before the request is sent, so the first page
        // rebuilds the assigned cache instead of merging with old rows.
        dao.deleteAllAssignedToMe()

        fetchAndSaveAssigned(networkId, 0, onComplete)
    }

    override fun fetchMoreAssigned(
        networkId: String,
        page: Int,
        onComplete: (result: PageResult<TaskSummary>) -> Unit
    ) {
        // Nothing is cleared here, so rows from earlier pages stay cached. The caller passes the
        // page number, normally the nextPage from an earlier Success.
        fetchAndSaveAssigned(networkId, page, onComplete)
    }

    override fun refreshAssociated(
        networkId: String,
        onComplete: (result: PageResult<TaskSummary>) -> Unit
    ) {
        dao.deleteAllAssociatedToMe()

        fetchAndSaveAssociated(networkId, 0, onComplete)
    }

    override fun fetchMoreAssociated(
        networkId: String,
        page: Int,
        onComplete: (result: PageResult<TaskSummary>) -> Unit
    ) {
        fetchAndSaveAssociated(networkId, page, onComplete)
    }

    private fun fetchAndSaveAssigned(
        networkId: String,
        page: Int = 0,
        onComplete: (result: PageResult<TaskSummary>) -> Unit
    ) {
        // The result arrives later in the callback. Any exception while handling the response,
        // such as a null body hitting !! or a DAO failure, is caught and routed to onFailure, so
        // onComplete still receives an Error.
        service.getUserTask(networkId, page, PAGE_THRESHOLD).enqueue(object : Callback<ResponseAssingnedToMe> {
            override fun onResponse(call: Call<ResponseAssingnedToMe>, response: Response<ResponseAssingnedToMe>) {
                try {
                    val error = ResponseError.parse(response)
                    if (!error.hasError()) {
                        val riaUserTaskSummary = response.body()!!
                        val gson = Gson()
                        // map saves each item as it goes, so the whole page is written before
                        // onComplete runs. The list is made mutable only so the footer can be
                        // appended.
                        val summaries = riaUserTaskSummary.responseModel
                            .map { saveAssigned(gson, it) }
                            .toMutableList()

                        // A footer entry marks that more pages are available
                        riaUserTaskSummary.nextPage?.let {
                            summaries.add(createFooter())
                        }

                        // nextPage is passed on unchanged. When it is null, no footer is added.
                        onComplete(PageResult.Success(riaUserTaskSummary.nextPage, summaries))
                    } else {
                        // Application error code E001 becomes UnauthenticatedException so callers
                        // can tell it apart by type. Any other code becomes a plain Exception with
                        // the parsed message.
                        val exception = when (error.applicationErrorCode) {
                            "E001" -> UnauthenticatedException(error.parseApplicationErrorMessage())
                            else -> Exception(error.parseApplicationErrorMessage())
                        }

                        onComplete(PageResult.Error(exception))
                    }
                } catch (exception: Exception) {
                    // Reusing onFailure gives network errors and handling errors one path, and
                    // both end as PageResult.Error.
                    onFailure(call, exception)
                }
            }

            override fun onFailure(call: Call<ResponseAssingnedToMe>, cause: Throwable) {
                onComplete(PageResult.Error(cause))
            }
        })
    }

    /**
     * The whole Ria, not only its detail, is stored as JSON under the suffixed key. Assigned rows
     * always get an empty status.
     */
    private fun saveAssigned(gson: Gson, ria: Ria): TaskSummary {
        val persistedUserTask = gson.toJson(ria)
        val riaDetail = ria.riaDetail

        val riaId = "${riaDetail.riaId}_${TYPE_ASSIGNED}"
        val tasksSummary = createAssignedToMe(riaId, riaDetail, ria, "")
        persistTaskSummary(tasksSummary, riaId, persistedUserTask)

        return tasksSummary
    }

    private fun fetchAndSaveAssociated(
        networkId: String,
        page: Int = 0,
        onComplete: (result: PageResult<TaskSummary>) -> Unit
    ) {
        // Same flow as fetchAndSaveAssigned, but here responseModel holds RiaDetail items directly
        // instead of Ria wrappers.
        service.getUserRia(networkId, page, PAGE_THRESHOLD).enqueue(object : Callback<ResponseAssociatedToMe> {

            override fun onResponse(call: Call<ResponseAssociatedToMe>, response: Response<ResponseAssociatedToMe>) {
                try {
                    val error = ResponseError.parse(response)
                    if (!error.hasError()) {
                        val riaSummary = response.body()!!
                        val gson = Gson()

                        val summaries = riaSummary.responseModel
                            .map{ saveAssociated(gson, it) }
                            .toMutableList()

                        // A footer entry marks that more pages are available
                        riaSummary.nextPage?.let {
                            summaries.add(createFooter())
                        }

                        onComplete(PageResult.Success(riaSummary.nextPage, summaries))
                    } else {
                        val exception = when (error.applicationErrorCode) {
                            "E001" -> UnauthenticatedException(error.parseApplicationErrorMessage())
                            else -> Exception(error.parseApplicationErrorMessage())
                        }

                        onComplete(PageResult.Error(exception))
                    }
                } catch (exception: Exception) {
                    onFailure(call, exception)
                }
            }

            override fun onFailure(call: Call<ResponseAssociatedToMe>, cause: Throwable) {
                onComplete(PageResult.Error(cause))
            }
        })
    }

    /**
     * The detail is wrapped in a Ria, with null as its second argument, so the stored JSON has the
     * same type as for assigned rows.
     */
    private fun saveAssociated(gson: Gson, riaDetail: RiaDetail): TaskSummary {
        val persistedRiaDetail = gson.toJson(Ria(riaDetail.riaId, null, riaDetail))

        val riaId = "${riaDetail.riaId}_${TYPE_ASSOCIATED}"
        val taskSummary = createAssociatedToMe(riaId, riaDetail, status(riaDetail))
        persistTaskSummary(taskSummary, riaId, persistedRiaDetail)

        return taskSummary
    }

    /**
     * The start date comes from userTask, which must be non-null or !! throws, and budgetYear is
     * fixed at 0. The associated variant reads both values from the detail instead.
     */
    private fun createAssignedToMe(riaId: String, riaDetail: RiaDetail, ria: Ria, status: String) =
        TaskSummary(
            riaId = riaId,
            riaTitle = riaDetail.riaTitle,
            startDate = ria.userTask!!.taskStartDate,
            zoneCode = riaDetail.zoneCode,
            zoneName = riaDetail.zoneName,
            countryCode = riaDetail.countryCode,
            amountToBeApproved = riaDetail.onePagerInfo.amountToBeApproved,
            zxCode = riaDetail.zxSpecificationCode,
            status = status,
            isAssignedToMe = true,
            isAssociatedToMe = false,
            budgetYear = 0,
            riaNumber = ria.riaDetail.riaNumber
        )

    /**
     * Placeholder row with riaId -1 and no _AS or _AC suffix, so it cannot match a real key. It is
     * only added to the returned list and never persisted.
     */
    private fun createFooter() =
        TaskSummary(
            riaId = "-1",
            riaTitle = "",
            startDate = "",
            zoneCode = "",
            zoneName = "",
            countryCode = "",
            amountToBeApproved = 0.toDouble(),
            zxCode = -1,
            status = "",
            isAssignedToMe = false,
            isAssociatedToMe = false,
            budgetYear = 0,
            riaNumber = ""
        )

    /**
     * Uses the last relationship's status, so statuses A then B give "Status - B". An empty
     * relationship list gives an empty string.
     */
    private fun status(riaDetail: RiaDetail) =
        if (riaDetail.riaRelationships.any()) "Status - ${riaDetail.riaRelationships.last().status}" else ""

    private fun createAssociatedToMe(riaId: String, riaDetail: RiaDetail, status: String) =
        TaskSummary(
            riaId = riaId,
            riaTitle = riaDetail.riaTitle,
            startDate = riaDetail.projectStartDate,
            zoneCode = riaDetail.zoneCode,
            zoneName = riaDetail.zoneName,
            countryCode = riaDetail.countryCode,
            amountToBeApproved = riaDetail.onePagerInfo.amountToBeApproved,
            zxCode = riaDetail.zxSpecificationCode,
            status = status,
            isAssignedToMe = false,
            isAssociatedToMe = true,
            budgetYear = riaDetail.budgetYear,
            riaNumber = riaDetail.riaNumber
        )

    /**
     * Writes the summary and its JSON in one DAO call and stamps the JSON with the current time in
     * milliseconds.
     */
    private fun persistTaskSummary(userTaskSummary: TaskSummary, riaId: String, json: String) {
        return dao.insertOrUpdate(userTaskSummary, TaskJson(riaId, json, System.currentTimeMillis()))
    }
}
