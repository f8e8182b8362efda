/*
 * Carries one year's capex spending of a given type, split into twelve monthly amounts plus a
 * total, all read by Gson from matching JSON keys.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * totalAmount is read from JSON as its own field rather than computed from the months, so nothing
 * here keeps it equal to their sum.
 */
data class RiaCurrentYearCapexSpending(
    @SerializedName("type")
    val type: String,

    @SerializedName("year")
    val year: Int,

    @SerializedName("janAmount")
    val janAmount: Double,

    @SerializedName("febAmount")
    val febAmount: Double,

    @SerializedName("marAmount")
    val marAmount: Double,

    @SerializedName("aprAmount")
    val aprAmount: Double,

    @SerializedName("mayAmount")
    val mayAmount: Double,

    @SerializedName("junAmount")
    val junAmount: Double,

    @SerializedName("julAmount")
    val julAmount: Double,

    @SerializedName("augAmount")
    val augAmount: Double,

    @SerializedName("sepAmount")
    val sepAmount: Double,

    @SerializedName("octAmount")
    val octAmount: Double,

    @SerializedName("novAmount")
    val novAmount: Double,

    @SerializedName("decAmount")
    val decAmount: Double,

    @SerializedName("totalAmount")
    val totalAmount: Double
)
