/*
 * Holds the figures for one approval summary as an immutable value that Gson reads from JSON. Each
 * SerializedName key here equals its property name, so renaming a property without its annotation
 * keeps the JSON mapping. The budgeted, approved, requested, total and difference groups each give
 * a previous-year, current-year and next-year value plus a total. Nested objects and lists add
 * financials, benefit info, current-year spending and component rows. No sums or differences are
 * computed here, and every value stays as the JSON sent it.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * Nullable types mark values the JSON may omit or send as null, such as npv, irr and payback. Gson
 * sets fields by reflection and skips Kotlin's null checks, so a missing key for a non-null
 * property such as benefitInfo or componentSummary still ends up null.
 */
data class RiaOnePagerInfo (

    @SerializedName("originalBudget")
    val originalBudget: Double,

    @SerializedName("amountToBeApproved")
    val amountToBeApproved: Double,

    @SerializedName("npv")
    val npv: Double?,

    @SerializedName("irr")
    val irr: Double?,

    @SerializedName("terminalValue")
    val terminalValue: Double,

    @SerializedName("payback")
    val payback: Double?,

    @SerializedName("budgettedPrevYear")
    val budgettedPrevYear: Double?,

    @SerializedName("budgettedCurrentYear")
    val budgettedCurrentYear: Double?,

    @SerializedName("budgettedNextYear")
    val budgettedNextYear: Double?,

    @SerializedName("budgettedTotal")
    val budgettedTotal: Double?,

    @SerializedName("approvedPrevYear")
    val approvedPrevYear: Double?,

    @SerializedName("approvedCurrentYear")
    val approvedCurrentYear: Double?,

    @SerializedName("approvedNextYear")
    val approvedNextYear: Double?,

    @SerializedName("approvedTotal")
    val approvedTotal: Double?,

    @SerializedName("requestedPrevYear")
    val requestedPrevYear: Double?,

    @SerializedName("requestedCurrentYear")
    val requestedCurrentYear: Double?,

    @SerializedName("requestedNextYear")
    val requestedNextYear: Double?,

    @SerializedName("requestedTotal")
    val requestedTotal: Double?,

    @SerializedName("totalPrevYear")
    val totalPrevYear: Double?,

    @SerializedName("totalCurrentYear")
    val totalCurrentYear: Double?,

    @SerializedName("totalNextYear")
    val totalNextYear: Double?,

    @SerializedName("totalTotal")
    val totalTotal: Double?,

    @SerializedName("differencePrevYear")
    val differencePrevYear: Double?,

    @SerializedName("differenceCurrentYear")
    val differenceCurrentYear: Double?,

    @SerializedName("differenceNextYear")
    val differenceNextYear: Double?,

    @SerializedName("differenceTotal")
    val differenceTotal: Double?,

    @SerializedName("financials")
    val financials: List<RiaFinancials>?,

    @SerializedName("benefitInfo")
    val benefitInfo: RiaBenefitInfo,

    @SerializedName("currentYearCapexSpending")
    val currentYearCapexSpending: List<RiaCurrentYearCapexSpending>,

    @SerializedName("componentSummary")
    val componentSummary: List<ComponentSummaryItem>

)
