package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * This object represents a reviewer of a specific
 * RIA.
 */
data class RiaReviewers(
    @SerializedName("userNetworkId")
    val networkId: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("activityName")
    val activityName: String,
    @SerializedName("activityStatus")
    val activityStatus: String
)
