/*
 * Serves task pages from a fixed list of 40 local summaries while still sending the matching
 * server call through ApiServer. Each fetch waits for the call: any response gives a page sliced
 * from the local list, and a failure gives an Error. Pages hold 10 rows, and pages 1 to 3 end with
 * a loading-row marker and point to the next page. The refresh methods load page 1.
 */
package br.com.evmevo.capex.data

import br.com.evmevo.capex.models.ResponseAssingnedToMe
import br.com.evmevo.capex.models.ResponseAssociatedToMe
import br.com.evmevo.capex.models.TaskSummary
import br.com.evmevo.capex.retrofit.ApiServer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FakeRiaRepository(
        private val service: ApiServer
) : RiaRepository {

    /**
     * Filled once at construction with ids "0" to "39", which gives exactly four pages of 10.
     */
    private val rias: MutableList<TaskSummary> = mutableListOf()

    init {
        (0 until 40).forEach {
            rias.add(createTask(it.toString()))
        }
    }

    override fun refreshAssigned(networkId: String, onComplete: (PageResult<TaskSummary>) -> Unit) {
        fetchMoreAssigned(networkId, 1, onComplete)
    }

    override fun fetchMoreAssigned(
            networkId: String,
            page: Int,
            onComplete: (PageResult<TaskSummary>) -> Unit
    ) {
        // The call's outcome only decides between Success and Error; the rows always come from
        // rias, not from the response body.
        val call = service.getUserTask(networkId, 1, 10)
        call.enqueue(object : Callback<ResponseAssingnedToMe> {
            override fun onResponse(
                    call: Call<ResponseAssingnedToMe>,
                    response: Response<ResponseAssingnedToMe>
            ) {
                // Page 2 gives indices 10..19; only pages 1 to 4 fit, since page 5 asks for 40..49
                // past the 40 items and slice throws.
                val range = ((page * 10 - 10)..(page * 10 - 1))
                val list = rias.slice(range).toMutableList()
                // Pages 1 to 3 get next = page + 1 and a footer, so page 3 yields 11 items with
                // next 4; page 4 gets null and ends without a loading row.
                val next = if (page < 4) {
                    page + 1
                } else {
                    null
                }

                if (next != null) {
                    list.add(createFooter())
                }

                val success = PageResult.Success(
                    next = next,
                    data = list
                )
                onComplete(success)
            }

            override fun onFailure(call: Call<ResponseAssingnedToMe>, t: Throwable) {
                // Network failures reach the caller as PageResult.Error carrying the throwable.
                onComplete(PageResult.Error(t))
            }
        })
    }

    override fun refreshAssociated(networkId: String, onComplete: (PageResult<TaskSummary>) -> Unit) {
        fetchMoreAssociated(networkId, 1, onComplete)
    }

    override fun fetchMoreAssociated(networkId: String, page: Int, onComplete: (PageResult<TaskSummary>) -> Unit) {
        // Unlike the assigned call, the requested page number is passed on to the server call
        // here.
        val call = service.getUserRia(networkId, page, 10)
        call.enqueue(object : Callback<ResponseAssociatedToMe> {
            override fun onResponse(
                    call: Call<ResponseAssociatedToMe>,
                    response: Response<ResponseAssociatedToMe>
            ) {
                val range = ((page * 10 - 10)..(page * 10 - 1))
                val list = rias.slice(range).toMutableList()
                val next = if (page < 4) {
                    page + 1
                } else {
                    null
                }

                if (next != null) {
                    list.add(createFooter())
                }

                val success = PageResult.Success(
                        next = next,
                        data = list
                )
                onComplete(success)
            }

            override fun onFailure(call: Call<ResponseAssociatedToMe>, t: Throwable) {
                onComplete(PageResult.Error(t))
            }
        })
    }

    /**
     * zxCode -1 makes UserTaskHolder show the zx drawable instead of a country flag.
     */
    private fun createTask(id: String): TaskSummary =
            TaskSummary(
                riaId = id,
                riaTitle = "RIA $id",
                startDate = "15/09/2020",
                zoneCode = "CODE",
                zoneName = "NAME",
                countryCode = "BR",
                amountToBeApproved = 10000.0,
                zxCode = -1,
                status = "",
                isAssignedToMe = false,
                isAssociatedToMe = false,
                budgetYear = 2020,
                riaNumber = id
            )

    /**
     * riaId "-1" is what UserTasksAdapter checks to treat this item as the loading row.
     */
    private fun createFooter(): TaskSummary =
            TaskSummary(
                riaId = "-1",
                riaTitle = "",
                startDate = "",
                zoneCode = "",
                zoneName = "",
                countryCode = "",
                amountToBeApproved = 0.0,
                zxCode = -1,
                status = "",
                isAssignedToMe = false,
                isAssociatedToMe = false,
                budgetYear = 0,
                riaNumber = ""
            )
}
