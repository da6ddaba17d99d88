/*
 * Builds the Room database for the editor, which has one table, RecentStickerBean, keyed by
 * file_path with use_count and add_time columns. createOpenHelper wires a RoomOpenHelper delegate
 * at schema version 4 that creates, drops, validates and opens that table, then hands it to the
 * configured SQLite helper factory. createInvalidationTracker registers the same table for change
 * tracking, clearAllTables empties it, and recentStickerDao lazily creates a single
 * RecentStickerDao_Impl bound to this database.
 */
package com.sysalor.editor.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sysalor.editor.db.dao.RecentStickerDao;
import com.sysalor.editor.db.dao.RecentStickerDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class EditorDatabase_Impl extends EditorDatabase {
  public volatile RecentStickerDao recentStickerDaoImpl;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 4 is compared with the version stored in the file to decide whether migrations run;
    // the first hash string passed after the delegate is the identity hash checked against
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentStickerBean` (`file_path` TEXT NOT NULL, `use_count` INTEGER NOT NULL, `add_time` INTEGER NOT NULL, PRIMARY KEY(`file_path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash string given to RoomOpenHelper below, since that
        // stored value is what gets compared when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8b452201e6a1b41956ae46d9296b7d17')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `RecentStickerBean`");
        // Callbacks are told only after the table is dropped, so they see the emptied database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before callbacks run, so a
        // callback can already run queries that the tracker observes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // This expected description must mirror the CREATE TABLE above: file_path is primary key
        // position 1, the other two columns are outside the key, and all three are not null.
        final HashMap<String, TableInfo.Column> _columnsRecentStickerBean = new HashMap<String, TableInfo.Column>(3);
        _columnsRecentStickerBean.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 1, null, 1));
        _columnsRecentStickerBean.put("use_count", new TableInfo.Column("use_count", "INTEGER", true, 0, null, 1));
        _columnsRecentStickerBean.put("add_time", new TableInfo.Column("add_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentStickerBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentStickerBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentStickerBean = new TableInfo("RecentStickerBean", _columnsRecentStickerBean, _foreignKeysRecentStickerBean, _indicesRecentStickerBean);
        final TableInfo _existingRecentStickerBean = TableInfo.read(_db, "RecentStickerBean");
        // Any difference, including a missing table, fails validation with a message showing the
        // expected and the found descriptions.
        if (! _infoRecentStickerBean.equals(_existingRecentStickerBean)) {
          return new RoomOpenHelper.ValidationResult(false, "RecentStickerBean(com.sysalor.editor.bean.db.RecentStickerBean).\n"
                  + " Expected:\n" + _infoRecentStickerBean + "\n"
                  + " Found:\n" + _existingRecentStickerBean);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8b452201e6a1b41956ae46d9296b7d17", "6ff62ad8afe07015902034f7a061bd2e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecentStickerBean");
  }

  @Override
  public void clearAllTables() {
    // A call from the main thread is rejected before any rows are touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RecentStickerBean`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint is forced, and VACUUM runs only when no
      // outer transaction is open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecentStickerDao recentStickerDao() {
    // The volatile field lets this fast path skip the lock, and the second null check under the
    // lock keeps two threads from each building their own DAO.
    if (recentStickerDaoImpl != null) {
      return recentStickerDaoImpl;
    } else {
      synchronized(this) {
        if(recentStickerDaoImpl == null) {
          recentStickerDaoImpl = new RecentStickerDao_Impl(this);
        }
        return recentStickerDaoImpl;
      }
    }
  }
}
