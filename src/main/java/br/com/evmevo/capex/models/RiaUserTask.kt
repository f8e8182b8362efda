/*
 * Holds one user task as Gson maps it from JSON, each property bound by @SerializedName to a JSON
 * key of the same name.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is read-only, and processId is the only numeric field.
 */
data class RiaUserTask (
    @SerializedName("taskStartDate") val taskStartDate : String,
    @SerializedName("folio") val folio : String,
    @SerializedName("status") val status : String,
    @SerializedName("assignedUserAccount") val assignedUserAccount : String,
    @SerializedName("serialNumber") val serialNumber : String,
    @SerializedName("activityName") val activityName : String,
    @SerializedName("actions") val actions : List<String>,
    @SerializedName("taskName") val taskName : String,
    @SerializedName("processId") val processId : Int,
    @SerializedName("processName") val processName : String
)
