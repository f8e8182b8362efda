/*
 * Describes one audit-trail entry that Gson fills from JSON, recording who acted, when, in which
 * activity and with what action.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON key userNetworkId lands in networkId, and only comments is typed as nullable.
 */
data class RiaAuditTrails(
    @SerializedName("riaAuditTrailId")
    val riaAuditTrailId: Long,
    @SerializedName("userNetworkId")
    val networkId: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("actionDate")
    val actionDate: String,
    @SerializedName("activityName")
    val activityName: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("comments")
    val comments: String?
)
