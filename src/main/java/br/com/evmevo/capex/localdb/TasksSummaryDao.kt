/*
 * Declares Room queries over the taskSummary table, plus reads and writes of taskJson rows keyed
 * by riaId. Rows carry two flags, isAssignedToMe and isAssociatedToMe, and each list, zone, count
 * and bulk-delete query picks one flag, so the two sets are read and cleared separately. Zone
 * queries return the distinct zoneCode and zoneName pairs whose codes can be passed back as
 * zoneCodeFilter.
 */
package br.com.evmevo.capex.localdb

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import br.com.evmevo.capex.models.RiaZone
import br.com.evmevo.capex.models.TaskJson
import br.com.evmevo.capex.models.TaskSummary

@Dao
interface TasksSummaryDao
{
    // A zoneCodeFilter of 'ALL' makes the second test true for every row, so all assigned rows
    // return; any other value keeps only rows whose zoneCode equals it. There is no ORDER BY, so
    // row order is not fixed.
    @Query("""
        SELECT *
        FROM taskSummary
        WHERE isAssignedToMe = 1 AND ( zoneCode = (:zoneCodeFilter) OR (:zoneCodeFilter) = 'ALL' )
    """)
    fun getListAssignedToMe(zoneCodeFilter: String): List<TaskSummary>

    // Sorted by status descending, then newest budgetYear first, then riaId ascending to break
    // ties.
    @Query("""
        SELECT *
        FROM taskSummary
        WHERE isAssociatedToMe = 1 AND ( zoneCode = (:zoneCodeFilter) OR (:zoneCodeFilter) = 'ALL' )
        ORDER BY status DESC, budgetYear DESC, riaId ASC
    """)
    fun getListAssociatedToMe(zoneCodeFilter: String): List<TaskSummary>

    @Query("""
        SELECT *
        FROM taskSummary
        WHERE riaId = (:riaId)
    """)
    fun getById(riaId: String): TaskSummary

    @Query("""
        SELECT *
        FROM taskJson
        WHERE riaId = (:riaId)
    """)
    fun getTaskJsonById(riaId: String): TaskJson


    // REPLACE overwrites an existing row whose key conflicts instead of failing.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(taskJson: TaskJson)

    // Both rows are written by one call.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(taskSummary: TaskSummary, taskJson: TaskJson)

    @Query("""
        SELECT DISTINCT zoneCode, zoneName
        FROM taskSummary
        WHERE isAssignedToMe = 1
        ORDER BY zoneName
    """)
    fun getRiaZonesAssignedToMe(): List<RiaZone>

    @Query("""
        SELECT DISTINCT zoneCode, zoneName
        FROM taskSummary
        WHERE isAssociatedToMe = 1
        ORDER BY zoneName
    """)
    fun getRiaZonesAssociatedToMe(): List<RiaZone>

    @Query("""
        SELECT isAssociatedToMe == 1
        FROM taskSummary
        WHERE riaId = (:riaId)
    """)
    fun isAssociatedToMe(riaId: String) : Boolean

    @Query("SELECT COUNT(*) FROM taskSummary")
    fun countUserTaskSummary(): Int

    @Query("SELECT COUNT(*) FROM taskSummary WHERE isAssignedToMe = 1")
    fun countAssignedToMe(): Int

    @Query("SELECT COUNT(*) FROM taskSummary WHERE isAssociatedToMe = 1")
    fun countAssociatedToMe(): Int

    // A row flagged both ways is deleted here too, so it also leaves the associated set.
    @Query("DELETE FROM taskSummary WHERE isAssignedToMe=1")
    fun deleteAllAssignedToMe()

    @Query("DELETE FROM taskSummary WHERE isAssociatedToMe=1")
    fun deleteAllAssociatedToMe()

    @Query("DELETE FROM taskSummary WHERE riaId=(:riaId)")
    fun deleteById(riaId: String)

    @Query(
        """
            SELECT
                *
            FROM
                taskSummary
            WHERE
                tiaTitle = (:riaTitle)
        """
    )
    fun getByTitle(riaTitle: String): TaskSummary
}
