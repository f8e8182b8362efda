/*
 * Holds type and message strings read by Gson from same-named keys.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class ResponsePushInformation(@SerializedName("type") val type: String, @SerializedName("message") val message: String)
