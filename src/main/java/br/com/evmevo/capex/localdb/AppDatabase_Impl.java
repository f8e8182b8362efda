/*
 * Implements the Room database for the task summary and task JSON tables. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops, opens and schema-checks the two tables, and hands
 * it to the configured SQLite helper factory. The opened database is stored in the shared
 * mDatabase field, and the invalidation tracker is initialised on every open. clearAllTables
 * empties both tables in one transaction, and tasksSummaryDao lazily creates a single DAO instance
 * per database object.
 */
package br.com.evmevo.capex.localdb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Declared volatile so that a DAO assigned inside the synchronized block in tasksSummaryDao is
   * seen fully built by threads taking the unsynchronized fast path.
   */
  private volatile TasksSummaryDao _tasksSummaryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate gets schema version 5, and the first string passed after it must match the hash
    // inserted into room_master_table, which Room compares against the stored value when opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `taskSummary` (`riaId` TEXT NOT NULL, `tiaTitle` TEXT NOT NULL, `startDate` TEXT NOT NULL, `zoneCode` TEXT NOT NULL, `zoneName` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `amountToBeApproved` REAL NOT NULL, `zxCode` INTEGER NOT NULL, `status` TEXT NOT NULL, `isAssignedToMe` INTEGER NOT NULL, `isAssociatedToMe` INTEGER NOT NULL, `budgetYear` INTEGER NOT NULL, `riaNumber` TEXT NOT NULL, PRIMARY KEY(`riaId`))");
        // taskJson rows are keyed by the same riaId as their summary, and ON DELETE CASCADE
        // removes them when the parent taskSummary row is deleted, but only while foreign keys are
        // enabled as in onOpen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `taskJson` (`riaId` TEXT NOT NULL, `jsonText` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`riaId`), FOREIGN KEY(`riaId`) REFERENCES `taskSummary`(`riaId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single row, so re-running creation
        // overwrites the hash instead of adding a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6cc9ddd549e474f32f42ec1a3dedb3d2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `taskSummary`");
        _db.execSQL("DROP TABLE IF EXISTS `taskJson`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered, so the loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Runs after mDatabase is set, so the tracker is initialised on the connection just opened
        // and then user callbacks run.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTaskSummary = new HashMap<String, TableInfo.Column>(13);
        // The final argument is the column's position in the primary key; 1 marks riaId as the
        // sole key column, and 0 means not part of the key.
        _columnsTaskSummary.put("riaId", new TableInfo.Column("riaId", "TEXT", true, 1));
        _columnsTaskSummary.put("tiaTitle", new TableInfo.Column("tiaTitle", "TEXT", true, 0));
        _columnsTaskSummary.put("startDate", new TableInfo.Column("startDate", "TEXT", true, 0));
        _columnsTaskSummary.put("zoneCode", new TableInfo.Column("zoneCode", "TEXT", true, 0));
        _columnsTaskSummary.put("zoneName", new TableInfo.Column("zoneName", "TEXT", true, 0));
        _columnsTaskSummary.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0));
        _columnsTaskSummary.put("amountToBeApproved", new TableInfo.Column("amountToBeApproved", "REAL", true, 0));
        _columnsTaskSummary.put("zxCode", new TableInfo.Column("zxCode", "INTEGER", true, 0));
        _columnsTaskSummary.put("status", new TableInfo.Column("status", "TEXT", true, 0));
        _columnsTaskSummary.put("isAssignedToMe", new TableInfo.Column("isAssignedToMe", "INTEGER", true, 0));
        _columnsTaskSummary.put("isAssociatedToMe", new TableInfo.Column("isAssociatedToMe", "INTEGER", true, 0));
        _columnsTaskSummary.put("budgetYear", new TableInfo.Column("budgetYear", "INTEGER", true, 0));
        _columnsTaskSummary.put("riaNumber", new TableInfo.Column("riaNumber", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskSummary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskSummary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskSummary = new TableInfo("taskSummary", _columnsTaskSummary, _foreignKeysTaskSummary, _indicesTaskSummary);
        final TableInfo _existingTaskSummary = TableInfo.read(_db, "taskSummary");
        // Equality covers columns, foreign keys and indices, so any difference in name, type,
        // nullability or key position aborts the open with both descriptions in the message.
        if (! _infoTaskSummary.equals(_existingTaskSummary)) {
          throw new IllegalStateException("Migration didn't properly handle taskSummary(br.com.evmevo.capex.models.TaskSummary).\n"
                  + " Expected:\n" + _infoTaskSummary + "\n"
                  + " Found:\n" + _existingTaskSummary);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskJson = new HashMap<String, TableInfo.Column>(3);
        _columnsTaskJson.put("riaId", new TableInfo.Column("riaId", "TEXT", true, 1));
        _columnsTaskJson.put("jsonText", new TableInfo.Column("jsonText", "TEXT", true, 0));
        _columnsTaskJson.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskJson = new HashSet<TableInfo.ForeignKey>(1);
        // Argument order is referenced table, on-delete action, on-update action, then local and
        // referenced columns; it must mirror the CREATE statement exactly.
        _foreignKeysTaskJson.add(new TableInfo.ForeignKey("taskSummary", "CASCADE", "NO ACTION", Arrays.asList("riaId"), Arrays.asList("riaId")));
        final HashSet<TableInfo.Index> _indicesTaskJson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskJson = new TableInfo("taskJson", _columnsTaskJson, _foreignKeysTaskJson, _indicesTaskJson);
        final TableInfo _existingTaskJson = TableInfo.read(_db, "taskJson");
        if (! _infoTaskJson.equals(_existingTaskJson)) {
          throw new IllegalStateException("Migration didn't properly handle taskJson(br.com.evmevo.capex.models.TaskJson).\n"
                  + " Expected:\n" + _infoTaskJson + "\n"
                  + " Found:\n" + _existingTaskJson);
        }
      }
    }, "6cc9ddd549e474f32f42ec1a3dedb3d2", "fac64e9e571782c3f79d5eb65b3e811d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides the concrete SQLite helper; this class only
    // supplies name and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the tables whose changes Room tracks so observers of queries over them are notified.
    return new InvalidationTracker(this, "taskSummary","taskJson");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Deferred foreign keys are used from Lollipop onward; older devices switch enforcement off
    // instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      // Done before beginTransaction because SQLite ignores foreign_keys changes while a
      // transaction is open.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // taskSummary is deleted first; with cascading enabled this already removes the dependent
      // taskJson rows, and the second DELETE clears any remainder.
      _db.execSQL("DELETE FROM `taskSummary`");
      _db.execSQL("DELETE FROM `taskJson`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces WAL contents into the main file; the returned cursor is closed immediately since
      // only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when an outer transaction is still
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TasksSummaryDao tasksSummaryDao() {
    // Double-checked locking: the unlocked read avoids synchronizing once the DAO exists, and the
    // second check inside the lock stops two threads each creating one.
    if (_tasksSummaryDao != null) {
      return _tasksSummaryDao;
    } else {
      synchronized(this) {
        if(_tasksSummaryDao == null) {
          _tasksSummaryDao = new TasksSummaryDao_Impl(this);
        }
        return _tasksSummaryDao;
      }
    }
  }
}
