/*
 * Maps a JSON reply whose results list carries version strings read from the str_version key.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

 data class ResponseLatestVersion (
    val type: String,
    val code: Int,
    val title: String,
    val results: List<Result>
) {
    data class Result(
        @SerializedName("str_version")
        val strVersion: String
    )
}
