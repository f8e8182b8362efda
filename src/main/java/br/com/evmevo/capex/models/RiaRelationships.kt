package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * Represents a relationship data structure of a RIA.
 */
data class RiaRelationships(
    @SerializedName(
        value = "riaId"
    )
    val riaId: Long,
    @SerializedName(
        value = "type"
    )
    val type: String,
    @SerializedName(
        value = "number"
    )
    val number: Long,
    @SerializedName(
        value = "budgetYear"
    )
    val budgetYear: Int,
    @SerializedName(
        value = "budgetAmount"
    )
    val budgetAmount: Double?,
    @SerializedName(
        value = "requestAmount"
    )
    val requestAmount: Double?,
    @SerializedName(
        value = "projectStartDate"
    )
    val projectStartDate: String?,
    @SerializedName(
        value = "projectCompletionDate"
    )
    val projectCompletionDate: String?,
    @SerializedName(
        value = "status"
    )
    val status: String
)
