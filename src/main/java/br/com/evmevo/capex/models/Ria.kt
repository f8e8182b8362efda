/*
 * Holds a Ria's id and detail, plus a user task that may be null.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

data class Ria (
    @SerializedName("riaId") val riaId: String,
    @SerializedName("userTask") val userTask: RiaUserTask?,
    @SerializedName("riaDetail") val riaDetail: RiaDetail
)
