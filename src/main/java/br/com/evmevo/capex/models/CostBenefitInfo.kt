/*
 * Holds one benefit entry as Gson maps it from JSON: four text fields for the benefit name,
 * savings classification, cost area and comments, then eleven Double amounts, year0Amount through
 * year10Amount. It is a plain class, not a data class, so it has no generated equals, hashCode,
 * toString or copy.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

class CostBenefitInfo(

        @SerializedName("benefitName")
        val benefitName: String,

        @SerializedName("savingsClassification")
        val savingsClassification: String,

        @SerializedName("costArea")
        val costArea: String,

        @SerializedName("comments")
        val comments: String,

        @SerializedName("year0Amount")
        val year0Amount: Double,

        @SerializedName("year1Amount")
        val year1Amount: Double,

        @SerializedName("year2Amount")
        val year2Amount: Double,

        @SerializedName("year3Amount")
        val year3Amount: Double,

        @SerializedName("year4Amount")
        val year4Amount: Double,

        @SerializedName("year5Amount")
        val year5Amount: Double,

        @SerializedName("year6Amount")
        val year6Amount: Double,

        @SerializedName("year7Amount")
        val year7Amount: Double,

        @SerializedName("year8Amount")
        val year8Amount: Double,

        @SerializedName("year9Amount")
        val year9Amount: Double,

        @SerializedName("year10Amount")
        val year10Amount: Double
)
