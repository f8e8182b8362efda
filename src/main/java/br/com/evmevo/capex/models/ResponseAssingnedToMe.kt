package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class ResponseAssingnedToMe(

        @SerializedName("responseModel")
        val responseModel: List<Ria>,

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
                // With numberOfPages 3, currentPage 0 gives 1 and currentPage 1 gives null. With 0
                // or 1 pages, the result is always null.
                val nextPage = it + 1
                return if(nextPage >= numberOfPages - 1) null
                else nextPage

            }
        }
}
