/*
 * Groups a list of spend lines with the start, completion and budget years they belong to, as Gson
 * reads them from JSON.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class RiaSpendDetailsInfo (
    @SerializedName("startYear")
    val startYear: Int,
    @SerializedName("completionYear")
    val completionYear: Int,
    @SerializedName("budgetYear")
    val budgetYear: Int,
    @SerializedName("spendDetails")
    val spendDetails: List<RiaSpendDetails>
)
