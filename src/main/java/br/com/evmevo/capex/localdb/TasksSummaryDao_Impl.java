/*
 * Stores and reads task summaries and their JSON text in two SQLite tables, taskSummary and
 * taskJson, through the Room persistence library. The constructor builds two insert-or-replace
 * adapters and three reusable delete statements, all tied to the one RoomDatabase it receives.
 * Each write method runs inside a transaction on that database. Each read method acquires a pooled
 * query, binds its arguments, maps cursor rows into TaskSummary, RiaZone or TaskJson objects, then
 * closes the cursor and releases the query. The boolean flags isAssignedToMe and isAssociatedToMe
 * are stored as 1 or 0, and most queries filter on one of them.
 */
package br.com.evmevo.capex.localdb;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import br.com.evmevo.capex.models.RiaZone;
import br.com.evmevo.capex.models.TaskJson;
import br.com.evmevo.capex.models.TaskSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TasksSummaryDao over raw SQL; column names in the SQL strings must match the
 * taskSummary and taskJson table schemas, or the column lookups throw at read time.
 */
@SuppressWarnings("unchecked")
public class TasksSummaryDao_Impl implements TasksSummaryDao {
  /**
   * Database every statement and query runs against; also owns the transactions used by the write
   * methods.
   */
  private final RoomDatabase __db;

  /**
   * Writes one TaskSummary row per insert call, replacing any row that conflicts on a unique or
   * primary key.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTaskSummary;

  /**
   * Writes one TaskJson row per insert call, with the same replace-on-conflict behaviour as the
   * summary adapter.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTaskJson;

  /**
   * Compiled once and reused across calls; acquire and release must be paired so the statement can
   * be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAssignedToMe;

  /**
   * Same reuse rule as the assigned-to-me delete, but clears rows flagged isAssociatedToMe
   * instead.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAssociatedToMe;

  /**
   * Takes one bound argument, the riaId, which is rebound on every call before execution.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Only builds the adapters and statements; no SQL is compiled or run until a method first uses
   * them.
   */
  public TasksSummaryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskSummary = new EntityInsertionAdapter<TaskSummary>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that collides on a unique or primary key and
        // inserts the new one, so saving a summary twice with the same key leaves one row holding
        // the second values. The thirteen placeholders are filled in this column order by bind
        // below.
        return "INSERT OR REPLACE INTO `taskSummary`(`riaId`,`tiaTitle`,`startDate`,`zoneCode`,`zoneName`,`countryCode`,`amountToBeApproved`,`zxCode`,`status`,`isAssignedToMe`,`isAssociatedToMe`,`budgetYear`,`riaNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskSummary value) {
        // Each object-valued field is bound as SQL NULL when absent, since bindString would not
        // accept null; the parameter index must stay in step with the column list above.
        if (value.getRiaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRiaId());
        }
        if (value.getRiaTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRiaTitle());
        }
        if (value.getStartDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartDate());
        }
        if (value.getZoneCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getZoneCode());
        }
        if (value.getZoneName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getZoneName());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCountryCode());
        }
        // Primitive fields are always bound, so a summary never stores NULL for
        // amountToBeApproved, zxCode or budgetYear through this adapter.
        stmt.bindDouble(7, value.getAmountToBeApproved());
        stmt.bindLong(8, value.getZxCode());
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatus());
        }
        // Booleans become integers because the read side and the WHERE clauses compare against 1;
        // for example isAssignedToMe true binds 1 and matches isAssignedToMe = 1.
        final int _tmp;
        _tmp = value.isAssignedToMe() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAssociatedToMe() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        // Budget year goes in as a long; the readers read it back with getInt.
        stmt.bindLong(12, value.getBudgetYear());
        if (value.getRiaNumber() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRiaNumber());
        }
      }
    };
    this.__insertionAdapterOfTaskJson = new EntityInsertionAdapter<TaskJson>(__db) {
      @Override
      public String createQuery() {
        // Same replace-on-conflict rule as the summary insert, so a newer TaskJson for an existing
        // key overwrites the old jsonText and lastUpdated.
        return "INSERT OR REPLACE INTO `taskJson`(`riaId`,`jsonText`,`lastUpdated`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskJson value) {
        if (value.getRiaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRiaId());
        }
        if (value.getJsonText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJsonText());
        }
        // lastUpdated is a primitive long and so is always bound, never NULL.
        stmt.bindLong(3, value.getLastUpdated());
      }
    };
    this.__preparedStmtOfDeleteAllAssignedToMe = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose isAssignedToMe flag is 1, whatever its zone; rows that are only
        // associated stay.
        final String _query = "DELETE FROM taskSummary WHERE isAssignedToMe=1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllAssociatedToMe = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM taskSummary WHERE isAssociatedToMe=1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With a null riaId the comparison riaId = NULL is never true in SQL, so the delete
        // removes no rows.
        final String _query = "DELETE FROM taskSummary WHERE riaId=(?)";
        return _query;
      }
    };
  }

  /**
   * Saves a summary and its JSON together: both inserts share one transaction, so if the second
   * throws, the first is rolled back too and neither table changes.
   */
  @Override
  public void insertOrUpdate(TaskSummary taskSummary, TaskJson taskJson) {
    // The transaction must begin before any insert so both writes commit or roll back as one unit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskSummary.insert(taskSummary);
      __insertionAdapterOfTaskJson.insert(taskJson);
      // Marks success only after both inserts returned; reaching endTransaction without this mark
      // rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when an insert throws, so the transaction is never left open on the database.
      __db.endTransaction();
    }
  }

  /**
   * Updates only the JSON text for a task, leaving its taskSummary row as it was; the transaction
   * makes the single insert commit or roll back as a whole.
   */
  @Override
  public void insertOrUpdate(TaskJson taskJson) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskJson.insert(taskJson);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears all summaries flagged as assigned to me, for example before storing a fresh list;
   * taskJson rows are not touched.
   */
  @Override
  public void deleteAllAssignedToMe() {
    // The shared statement is taken before the transaction opens and handed back only after it
    // ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAssignedToMe.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so a failed delete does not keep the shared statement checked out.
      __preparedStmtOfDeleteAllAssignedToMe.release(_stmt);
    }
  }

  @Override
  public void deleteAllAssociatedToMe() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAssociatedToMe.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAssociatedToMe.release(_stmt);
    }
  }

  /**
   * Removes one summary by riaId; the matching taskJson row, if any, stays in its table.
   */
  @Override
  public void deleteById(String riaId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      // The id is bound inside the try so a binding failure still ends the transaction and
      // releases the statement.
      if (riaId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, riaId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Counts every row in taskSummary regardless of its flags; a table with no rows yields 0.
   */
  @Override
  public int countUserTaskSummary() {
    final String _sql = "SELECT COUNT(*) FROM taskSummary";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields one row even on an empty table, so the value normally comes from column 0;
      // the else branch returns 0 if no row arrives.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts only rows with isAssignedToMe stored as 1; rows with 0 or NULL are left out.
   */
  @Override
  public int countAssignedToMe() {
    final String _sql = "SELECT COUNT(*) FROM taskSummary WHERE isAssignedToMe = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts only rows with isAssociatedToMe stored as 1, by the same pattern as countAssignedToMe.
   */
  @Override
  public int countAssociatedToMe() {
    final String _sql = "SELECT COUNT(*) FROM taskSummary WHERE isAssociatedToMe = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns assigned-to-me summaries for one zone, or for every zone when zone is "ALL"; an empty
   * list, never null, when nothing matches.
   */
  @Override
  public List<TaskSummary> getListAssignedToMe(String zone) {
    // Both placeholders take the same zone value. With zone "ALL" the second test is true for
    // every row, so all assigned rows come back; with zone "Z1" only rows whose zoneCode is "Z1"
    // match. No ORDER BY is given, so row order is left to SQLite.
    final String _sql = "SELECT * FROM taskSummary WHERE isAssignedToMe = 1 AND ( zoneCode = (?) OR (?) = 'ALL' )";
    // Declares two arguments because the zone appears twice in the SQL; the count must match the
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (zone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zone);
    }
    // Second binding repeats the first; a null zone binds NULL twice, both comparisons yield NULL,
    // and no rows are returned.
    _argIndex = 2;
    if (zone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zone);
    }
    // The query runs outside any transaction, so it reads whatever is committed at this moment.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name rather than position, so SELECT * column order does not matter;
      // a missing column throws here. The title column is spelled tiaTitle in the table.
      final int _cursorIndexOfRiaId = _cursor.getColumnIndexOrThrow("riaId");
      final int _cursorIndexOfRiaTitle = _cursor.getColumnIndexOrThrow("tiaTitle");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      final int _cursorIndexOfZoneCode = _cursor.getColumnIndexOrThrow("zoneCode");
      final int _cursorIndexOfZoneName = _cursor.getColumnIndexOrThrow("zoneName");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfAmountToBeApproved = _cursor.getColumnIndexOrThrow("amountToBeApproved");
      final int _cursorIndexOfZxCode = _cursor.getColumnIndexOrThrow("zxCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsAssignedToMe = _cursor.getColumnIndexOrThrow("isAssignedToMe");
      final int _cursorIndexOfIsAssociatedToMe = _cursor.getColumnIndexOrThrow("isAssociatedToMe");
      final int _cursorIndexOfBudgetYear = _cursor.getColumnIndexOrThrow("budgetYear");
      final int _cursorIndexOfRiaNumber = _cursor.getColumnIndexOrThrow("riaNumber");
      // The list is sized to the row count up front, so adding every row never forces the list to
      // grow.
      final List<TaskSummary> _result = new ArrayList<TaskSummary>(_cursor.getCount());
      // Each row becomes one TaskSummary, in cursor order; values are read into locals and passed
      // to the constructor in its parameter order.
      while(_cursor.moveToNext()) {
        final TaskSummary _item;
        final String _tmpRiaId;
        _tmpRiaId = _cursor.getString(_cursorIndexOfRiaId);
        final String _tmpRiaTitle;
        _tmpRiaTitle = _cursor.getString(_cursorIndexOfRiaTitle);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        final String _tmpZoneCode;
        _tmpZoneCode = _cursor.getString(_cursorIndexOfZoneCode);
        final String _tmpZoneName;
        _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final double _tmpAmountToBeApproved;
        _tmpAmountToBeApproved = _cursor.getDouble(_cursorIndexOfAmountToBeApproved);
        final int _tmpZxCode;
        _tmpZxCode = _cursor.getInt(_cursorIndexOfZxCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final boolean _tmpIsAssignedToMe;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAssignedToMe);
        // Any nonzero stored integer reads back as true, so only 0 gives false.
        _tmpIsAssignedToMe = _tmp != 0;
        final boolean _tmpIsAssociatedToMe;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAssociatedToMe);
        _tmpIsAssociatedToMe = _tmp_1 != 0;
        final int _tmpBudgetYear;
        _tmpBudgetYear = _cursor.getInt(_cursorIndexOfBudgetYear);
        final String _tmpRiaNumber;
        _tmpRiaNumber = _cursor.getString(_cursorIndexOfRiaNumber);
        // Argument order must follow the TaskSummary constructor; swapping two String arguments
        // would compile and silently mix up the fields.
        _item = new TaskSummary(_tmpRiaId,_tmpRiaTitle,_tmpStartDate,_tmpZoneCode,_tmpZoneName,_tmpCountryCode,_tmpAmountToBeApproved,_tmpZxCode,_tmpStatus,_tmpIsAssignedToMe,_tmpIsAssociatedToMe,_tmpBudgetYear,_tmpRiaNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same zone filter as getListAssignedToMe but over the isAssociatedToMe flag, and the result has
   * a fixed order.
   */
  @Override
  public List<TaskSummary> getListAssociatedToMe(String zone) {
    // Sorted by status descending, then budgetYear descending, then riaId ascending; for example
    // two rows with equal status and budget year appear in ascending riaId order.
    final String _sql = "SELECT * FROM taskSummary WHERE isAssociatedToMe = 1 AND ( zoneCode = (?) OR (?) = 'ALL' ) ORDER BY status DESC, budgetYear DESC, riaId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (zone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zone);
    }
    _argIndex = 2;
    if (zone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zone);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRiaId = _cursor.getColumnIndexOrThrow("riaId");
      final int _cursorIndexOfRiaTitle = _cursor.getColumnIndexOrThrow("tiaTitle");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      final int _cursorIndexOfZoneCode = _cursor.getColumnIndexOrThrow("zoneCode");
      final int _cursorIndexOfZoneName = _cursor.getColumnIndexOrThrow("zoneName");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfAmountToBeApproved = _cursor.getColumnIndexOrThrow("amountToBeApproved");
      final int _cursorIndexOfZxCode = _cursor.getColumnIndexOrThrow("zxCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsAssignedToMe = _cursor.getColumnIndexOrThrow("isAssignedToMe");
      final int _cursorIndexOfIsAssociatedToMe = _cursor.getColumnIndexOrThrow("isAssociatedToMe");
      final int _cursorIndexOfBudgetYear = _cursor.getColumnIndexOrThrow("budgetYear");
      final int _cursorIndexOfRiaNumber = _cursor.getColumnIndexOrThrow("riaNumber");
      // Row mapping below repeats getListAssignedToMe field for field; a schema change must be
      // made in every reader in this class.
      final List<TaskSummary> _result = new ArrayList<TaskSummary>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskSummary _item;
        final String _tmpRiaId;
        _tmpRiaId = _cursor.getString(_cursorIndexOfRiaId);
        final String _tmpRiaTitle;
        _tmpRiaTitle = _cursor.getString(_cursorIndexOfRiaTitle);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        final String _tmpZoneCode;
        _tmpZoneCode = _cursor.getString(_cursorIndexOfZoneCode);
        final String _tmpZoneName;
        _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final double _tmpAmountToBeApproved;
        _tmpAmountToBeApproved = _cursor.getDouble(_cursorIndexOfAmountToBeApproved);
        final int _tmpZxCode;
        _tmpZxCode = _cursor.getInt(_cursorIndexOfZxCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final boolean _tmpIsAssignedToMe;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAssignedToMe);
        _tmpIsAssignedToMe = _tmp != 0;
        final boolean _tmpIsAssociatedToMe;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAssociatedToMe);
        _tmpIsAssociatedToMe = _tmp_1 != 0;
        final int _tmpBudgetYear;
        _tmpBudgetYear = _cursor.getInt(_cursorIndexOfBudgetYear);
        final String _tmpRiaNumber;
        _tmpRiaNumber = _cursor.getString(_cursorIndexOfRiaNumber);
        _item = new TaskSummary(_tmpRiaId,_tmpRiaTitle,_tmpStartDate,_tmpZoneCode,_tmpZoneName,_tmpCountryCode,_tmpAmountToBeApproved,_tmpZxCode,_tmpStatus,_tmpIsAssignedToMe,_tmpIsAssociatedToMe,_tmpBudgetYear,_tmpRiaNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the zones that have at least one assigned-to-me summary, one entry per distinct code and
   * name pair.
   */
  @Override
  public List<RiaZone> getRiaZonesAssignedToMe() {
    // DISTINCT applies to the pair, so a zoneCode stored with two different zoneName values yields
    // two entries; results are ordered by zoneName.
    final String _sql = "SELECT DISTINCT zoneCode, zoneName FROM taskSummary WHERE isAssignedToMe = 1 ORDER BY zoneName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfZoneCode = _cursor.getColumnIndexOrThrow("zoneCode");
      final int _cursorIndexOfZoneName = _cursor.getColumnIndexOrThrow("zoneName");
      // Empty when no summary is assigned to me; the method never returns null.
      final List<RiaZone> _result = new ArrayList<RiaZone>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RiaZone _item;
        final String _tmpZoneCode;
        _tmpZoneCode = _cursor.getString(_cursorIndexOfZoneCode);
        final String _tmpZoneName;
        _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        _item = new RiaZone(_tmpZoneCode,_tmpZoneName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as getRiaZonesAssignedToMe but over the isAssociatedToMe flag.
   */
  @Override
  public List<RiaZone> getRiaZonesAssociatedToMe() {
    // Ordered by zoneName; duplicate pairs collapse into one entry through DISTINCT.
    final String _sql = "SELECT DISTINCT zoneCode, zoneName FROM taskSummary WHERE isAssociatedToMe = 1 ORDER BY zoneName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfZoneCode = _cursor.getColumnIndexOrThrow("zoneCode");
      final int _cursorIndexOfZoneName = _cursor.getColumnIndexOrThrow("zoneName");
      final List<RiaZone> _result = new ArrayList<RiaZone>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RiaZone _item;
        final String _tmpZoneCode;
        _tmpZoneCode = _cursor.getString(_cursorIndexOfZoneCode);
        final String _tmpZoneName;
        _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        _item = new RiaZone(_tmpZoneCode,_tmpZoneName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one summary by riaId; returns null when no row matches or when id is null, since
   * riaId = NULL never matches.
   */
  @Override
  public TaskSummary getById(String id) {
    final String _sql = "SELECT * FROM taskSummary WHERE riaId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRiaId = _cursor.getColumnIndexOrThrow("riaId");
      final int _cursorIndexOfRiaTitle = _cursor.getColumnIndexOrThrow("tiaTitle");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      final int _cursorIndexOfZoneCode = _cursor.getColumnIndexOrThrow("zoneCode");
      final int _cursorIndexOfZoneName = _cursor.getColumnIndexOrThrow("zoneName");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfAmountToBeApproved = _cursor.getColumnIndexOrThrow("amountToBeApproved");
      final int _cursorIndexOfZxCode = _cursor.getColumnIndexOrThrow("zxCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsAssignedToMe = _cursor.getColumnIndexOrThrow("isAssignedToMe");
      final int _cursorIndexOfIsAssociatedToMe = _cursor.getColumnIndexOrThrow("isAssociatedToMe");
      final int _cursorIndexOfBudgetYear = _cursor.getColumnIndexOrThrow("budgetYear");
      final int _cursorIndexOfRiaNumber = _cursor.getColumnIndexOrThrow("riaNumber");
      final TaskSummary _result;
      // Only the first row is mapped; any further matching rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpRiaId;
        _tmpRiaId = _cursor.getString(_cursorIndexOfRiaId);
        final String _tmpRiaTitle;
        _tmpRiaTitle = _cursor.getString(_cursorIndexOfRiaTitle);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        final String _tmpZoneCode;
        _tmpZoneCode = _cursor.getString(_cursorIndexOfZoneCode);
        final String _tmpZoneName;
        _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final double _tmpAmountToBeApproved;
        _tmpAmountToBeApproved = _cursor.getDouble(_cursorIndexOfAmountToBeApproved);
        final int _tmpZxCode;
        _tmpZxCode = _cursor.getInt(_cursorIndexOfZxCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final boolean _tmpIsAssignedToMe;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAssignedToMe);
        _tmpIsAssignedToMe = _tmp != 0;
        final boolean _tmpIsAssociatedToMe;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAssociatedToMe);
        _tmpIsAssociatedToMe = _tmp_1 != 0;
        final int _tmpBudgetYear;
        _tmpBudgetYear = _cursor.getInt(_cursorIndexOfBudgetYear);
        final String _tmpRiaNumber;
        _tmpRiaNumber = _cursor.getString(_cursorIndexOfRiaNumber);
        _result = new TaskSummary(_tmpRiaId,_tmpRiaTitle,_tmpStartDate,_tmpZoneCode,_tmpZoneName,_tmpCountryCode,_tmpAmountToBeApproved,_tmpZxCode,_tmpStatus,_tmpIsAssignedToMe,_tmpIsAssociatedToMe,_tmpBudgetYear,_tmpRiaNumber);
      } else {
        // No match gives null rather than an empty TaskSummary, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a summary by its tiaTitle value; returns null when nothing matches.
   */
  @Override
  public TaskSummary getByTitle(String title) {
    // Titles may repeat in the table; with several matches the query has no ORDER BY, so which row
    // comes first is left to SQLite.
    final String _sql = "SELECT * FROM taskSummary WHERE tiaTitle = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRiaId = _cursor.getColumnIndexOrThrow("riaId");
      final int _cursorIndexOfRiaTitle = _cursor.getColumnIndexOrThrow("tiaTitle");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      final int _cursorIndexOfZoneCode = _cursor.getColumnIndexOrThrow("zoneCode");
      final int _cursorIndexOfZoneName = _cursor.getColumnIndexOrThrow("zoneName");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfAmountToBeApproved = _cursor.getColumnIndexOrThrow("amountToBeApproved");
      final int _cursorIndexOfZxCode = _cursor.getColumnIndexOrThrow("zxCode");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsAssignedToMe = _cursor.getColumnIndexOrThrow("isAssignedToMe");
      final int _cursorIndexOfIsAssociatedToMe = _cursor.getColumnIndexOrThrow("isAssociatedToMe");
      final int _cursorIndexOfBudgetYear = _cursor.getColumnIndexOrThrow("budgetYear");
      final int _cursorIndexOfRiaNumber = _cursor.getColumnIndexOrThrow("riaNumber");
      final TaskSummary _result;
      // Maps just the first matching row, field for field as in getById.
      if(_cursor.moveToFirst()) {
        final String _tmpRiaId;
        _tmpRiaId = _cursor.getString(_cursorIndexOfRiaId);
        final String _tmpRiaTitle;
        _tmpRiaTitle = _cursor.getString(_cursorIndexOfRiaTitle);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        final String _tmpZoneCode;
        _tmpZoneCode = _cursor.getString(_cursorIndexOfZoneCode);
        final String _tmpZoneName;
        _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final double _tmpAmountToBeApproved;
        _tmpAmountToBeApproved = _cursor.getDouble(_cursorIndexOfAmountToBeApproved);
        final int _tmpZxCode;
        _tmpZxCode = _cursor.getInt(_cursorIndexOfZxCode);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final boolean _tmpIsAssignedToMe;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAssignedToMe);
        _tmpIsAssignedToMe = _tmp != 0;
        final boolean _tmpIsAssociatedToMe;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAssociatedToMe);
        _tmpIsAssociatedToMe = _tmp_1 != 0;
        final int _tmpBudgetYear;
        _tmpBudgetYear = _cursor.getInt(_cursorIndexOfBudgetYear);
        final String _tmpRiaNumber;
        _tmpRiaNumber = _cursor.getString(_cursorIndexOfRiaNumber);
        _result = new TaskSummary(_tmpRiaId,_tmpRiaTitle,_tmpStartDate,_tmpZoneCode,_tmpZoneName,_tmpCountryCode,_tmpAmountToBeApproved,_tmpZxCode,_tmpStatus,_tmpIsAssignedToMe,_tmpIsAssociatedToMe,_tmpBudgetYear,_tmpRiaNumber);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the stored JSON for a task by riaId, or null when none is stored or id is null.
   */
  @Override
  public TaskJson getTaskJsonById(String id) {
    final String _sql = "SELECT * FROM taskJson WHERE riaId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRiaId = _cursor.getColumnIndexOrThrow("riaId");
      final int _cursorIndexOfJsonText = _cursor.getColumnIndexOrThrow("jsonText");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
      final TaskJson _result;
      // Only the first row is used; the three columns are read by name and passed to TaskJson in
      // constructor order.
      if(_cursor.moveToFirst()) {
        final String _tmpRiaId;
        _tmpRiaId = _cursor.getString(_cursorIndexOfRiaId);
        final String _tmpJsonText;
        _tmpJsonText = _cursor.getString(_cursorIndexOfJsonText);
        final long _tmpLastUpdated;
        // Read as a long to match the long bound when the row was written.
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result = new TaskJson(_tmpRiaId,_tmpJsonText,_tmpLastUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Tells whether the summary with this riaId is flagged associated to me; false both when the
   * flag is not 1 and when no such row exists.
   */
  @Override
  public boolean isAssociatedToMe(String riaId) {
    // The SELECT yields the comparison itself: 1 when the stored flag is 1, 0 when it is another
    // value, and NULL when the flag is NULL.
    final String _sql = "SELECT isAssociatedToMe == 1 FROM taskSummary WHERE riaId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (riaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, riaId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      // Only the first matching row is checked; a value of 1 gives true and 0 gives false.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // A missing row is reported as false, the same as a row whose flag is 0, so callers cannot
        // tell the two apart.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
