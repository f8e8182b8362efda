/*
 * Caches one task's JSON text in Room, keyed by riaId and stamped with lastUpdated in epoch
 * milliseconds so that freshness can be checked.
 */
package br.com.evmevo.capex.models

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.PrimaryKey

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Each row needs a matching TaskSummary riaId and is deleted along with it.
 */
@Entity(
    tableName = "taskJson",
    foreignKeys =
    [
        ForeignKey(
            entity = TaskSummary::class,
            parentColumns = ["riaId"],
            childColumns = ["riaId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class TaskJson(
    @PrimaryKey
    @ColumnInfo(name="riaId")
    var riaId: String,

    var jsonText: String,

    var lastUpdated: Long
) {
    fun isRecentlyUpdated(): Boolean{
        val now = Date()

        val timeDiff = now.time - lastUpdated
        // toMinutes truncates, so 5 min 59 s gives 5 and still counts as recent.
        val diffMinutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff)

        return diffMinutes <= 5
    }
}
