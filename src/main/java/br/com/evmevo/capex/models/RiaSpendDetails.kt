/*
 * Holds one spend line as Gson maps it from JSON, with each @SerializedName key the same as its
 * property name.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * Every money and quantity field is a nullable Double, so a key that is missing or null in the
 * JSON is read as null; callers must handle null before doing arithmetic with these values.
 */
data class RiaSpendDetails(
    @SerializedName("description")
    val description: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("componentClass")
    val componentClass: String,
    @SerializedName("price")
    val price: Double?,
    @SerializedName("quantity")
    val quantity: Double?,
    @SerializedName("total")
    val total: Double?,
    @SerializedName("pastApprovedAmount")
    val pastApprovedAmount: Double?,
    @SerializedName("currentRequestAmount")
    val currentRequestAmount: Double?,
    @SerializedName("futureExpenseAmount")
    val futureExpenseAmount: Double?,
    @SerializedName("year2Amount")
    val year2Amount: Double?,
    @SerializedName("year3Amount")
    val year3Amount: Double?,
    @SerializedName("year4Amount")
    val year4Amount: Double?,
    @SerializedName("year5Amount")
    val year5Amount: Double?
)
