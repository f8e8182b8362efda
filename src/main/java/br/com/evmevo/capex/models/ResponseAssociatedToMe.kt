/*
 * Holds one page of RiaDetail results with paging counts, and derives the following page index
 * from currentPage and numberOfPages, giving null once no page remains.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class ResponseAssociatedToMe(

        @SerializedName("responseModel")
        val responseModel: List<RiaDetail>,

        @SerializedName("currentPage")
        val currentPage: Int,

        @SerializedName("numberOfPages")
        val numberOfPages: Int,

        @SerializedName("pageSize")
        val pageSize: Int
)
{
    val nextPage: Int?
        get()
        {
            currentPage.let {
                // With numberOfPages 4, currentPage 2 gives 3 and currentPage 3 gives null. The last
                // index is numberOfPages - 1.
                val nextPage = it + 1
                // A zero or negative numberOfPages also yields null here.
                return if(nextPage >= numberOfPages) null
                else nextPage

            }
        }
}
