/*
 * Stores one summary record per riaId in the Room table taskSummary, with its title, start date,
 * zone, country, amount to be approved, status, assignment flags and budget year.
 */
package br.com.evmevo.capex.models

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The riaTitle property is stored in the column tiaTitle, so queries must use that column name,
 * and riaId must be unique per row.
 */
@Entity(tableName = "taskSummary")
data class TaskSummary(
    @ColumnInfo(name = "riaId")
    @PrimaryKey
    var riaId: String,
    @ColumnInfo(name = "tiaTitle")
    var riaTitle: String,
    var startDate: String,
    var zoneCode: String,
    var zoneName: String,
    var countryCode: String,
    var amountToBeApproved: Double,
    var zxCode: Int,
    var status: String,
    var isAssignedToMe: Boolean,
    var isAssociatedToMe: Boolean,
    var budgetYear: Int,

    var riaNumber: String
)
