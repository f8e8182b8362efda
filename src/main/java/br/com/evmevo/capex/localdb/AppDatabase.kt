/*
 * Room database storing the TaskSummary and TaskJson tables in capex360.db, shared through a
 * single lazily built instance.
 */
package br.com.evmevo.capex.localdb

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

import br.com.evmevo.capex.models.TaskJson
import br.com.evmevo.capex.models.TaskSummary

@Database(entities = [(TaskSummary::class), (TaskJson::class)], version = 5, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {

    abstract fun tasksSummaryDao(): TasksSummaryDao

     companion object {
        private var instance: AppDatabase? = null

        /**
         * Built on the first call from the application context. When no migration path is defined,
         * the tables are recreated and their data dropped. Queries are allowed on the main thread.
         */
        fun getInstance(context: Context): AppDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "capex360.db")
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()
            }
             return instance!!
        }
    }
}
