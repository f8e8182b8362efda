package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * Financial data of a single year.
 */
data class RiaFinancials(
    @SerializedName(
        value = "year"
    )
    val year: Int,
    @SerializedName(
        value = "benefits"
    )
    val benefits: Double,
    @SerializedName(
        value = "opex"
    )
    val opex: Double,
    @SerializedName(
        value = "ebitda"
    )
    val ebitda: Double,
    @SerializedName(
        value = "depreciation"
    )
    val depreciation: Double,
    @SerializedName(
        value = "ebit"
    )
    val ebit: Double,
    @SerializedName(
        value = "tax"
    )
    val tax: Double,
    @SerializedName(
        value = "capex"
    )
    val capex: Double,
    @SerializedName(
        value = "fcf"
    )
    val fcf: Double,
    @SerializedName(
        value = "cumulativeFCF"
    )
    val cumulativeFCF: Double
)
