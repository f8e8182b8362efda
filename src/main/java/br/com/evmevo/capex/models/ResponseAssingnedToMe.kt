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
                // With numberOfPages 3, currentPage 1 gives 2 and currentPage 2 gives null. With 0
                // or 1 pages, the result is always null.
                val nextPage = it + 1
                return if(nextPage >= numberOfPages) null
                else nextPage

            }
        }
}
