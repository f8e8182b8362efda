/*
 * Gson-mapped record of one benefit type, its start and completion years, and two detail lists.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * Both lists reuse CostBenefitInfo but are filled from separate JSON keys.
 */
data class RiaBenefitInfo(
    @SerializedName("benefitType")
    val benefitType: String,
    @SerializedName("startYear")
    val startYear: Int,
    @SerializedName("completionYear")
    val completionYear: Int,
    @SerializedName("benefitDetails")
    val benefitDetails: List<CostBenefitInfo>,
    @SerializedName("costBenefitDetails")
    val costBenefitDetails: List<CostBenefitInfo>
)
