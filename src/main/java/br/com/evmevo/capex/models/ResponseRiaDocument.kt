/*
 * Wraps one RiaDocument that Gson reads from the responseModel key.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class ResponseRiaDocument(@SerializedName("responseModel") val responseModel: RiaDocument)
