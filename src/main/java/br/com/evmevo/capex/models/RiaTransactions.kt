/*
 * Describes one transaction request read from JSON by Gson; unlike the spend amounts, both amounts
 * here are non-null Double.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class RiaTransactions(
    @SerializedName("transferForm")
    val transferForm: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("availableAmount")
    val availableAmount: Double,
    @SerializedName("requestAmount")
    val requestAmount: Double
)
