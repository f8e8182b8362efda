/*
 * Wraps a single Ria that Gson reads from the responseModel key.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class ResponseOneRia (
    @SerializedName("responseModel") val responseModel: Ria
)
