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
                // With numberOfPages 4, currentPage 1 gives 2 and currentPage 2 gives null. Index
                // numberOfPages - 1 is never returned.
                val nextPage = it + 1
                return if(nextPage >= numberOfPages - 1) null
                else nextPage

            }
        }
}
