/*
 * Pairs a component name with its total amount, mapped by Gson.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class ComponentSummaryItem (

    @SerializedName("componentName")
    val componentName: String,

    @SerializedName("totalAmount")
    val totalAmount: Double
)
