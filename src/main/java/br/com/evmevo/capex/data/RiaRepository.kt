/*
 * Loads task summaries page by page for two lists, assigned and associated, and reports each
 * result through onComplete rather than returning it. The refresh methods start a list over, and
 * the fetchMore methods load a given page number, such as a Success's next.
 */
package br.com.evmevo.capex.data

import br.com.evmevo.capex.models.TaskSummary

interface RiaRepository {

    fun refreshAssigned(
            networkId: String,
            onComplete: (result: PageResult<TaskSummary>) -> Unit
    )

    fun fetchMoreAssigned(
            networkId: String,
            page: Int,
            onComplete: (result: PageResult<TaskSummary>) -> Unit
    )

    fun refreshAssociated(
            networkId: String,
            onComplete: (result: PageResult<TaskSummary>) -> Unit
    )

    fun fetchMoreAssociated(
            networkId: String,
            page: Int,
            onComplete: (result: PageResult<TaskSummary>) -> Unit
    )

}
