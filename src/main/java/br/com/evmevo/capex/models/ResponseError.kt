package br.com.evmevo.capex.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.Response

data class ResponseError (
    @SerializedName("applicationErrorCode") var applicationErrorCode: String?,
    @SerializedName("applicationErrorMessage") private var applicationErrorMessage: String?,
    @SerializedName("applicationStackTrace") var applicationStackTrace: String?
) {
    companion object {
        /**
         * Reads the error body as a string, which consumes it, so the error body can be parsed
         * only once per response. With no or an empty error body, all fields are null and
         * hasError() is false.
         */
        fun parse(response: Response<*>): ResponseError {
            val stringJson = response.errorBody()?.string()
            return if (stringJson != null) {
                Gson().fromJson(stringJson, ResponseError::class.java) ?: ResponseError(null, null, null)
            } else {
                ResponseError(null,null, null)
            }
        }
    }

    fun hasError(): Boolean {
        // Only the code decides whether there is an error. A message without a code does not
        // count.
        return applicationErrorCode.isNullOrEmpty().not()
    }

    fun parseApplicationErrorMessage(): String {
        // An empty message counts as missing, so the code is shown instead.
        return if (applicationErrorMessage.isNullOrEmpty().not()) {
            applicationErrorMessage!!
        } else {
            "Error code: $applicationErrorCode"
        }
    }
}
