/*
 * Opens and checks the SQLite database behind GooglePayLibDatabase. The schema is version 1, with
 * one table, GooglePayVipInfoBean, keyed by product_id. createOpenHelper builds a RoomOpenHelper
 * delegate that creates, drops, validates and opens that table and forwards each event to the
 * registered callbacks. It then hands the helper to the configured factory.
 * createInvalidationTracker watches that single table. clearAllTables deletes its rows inside a
 * transaction and compacts the file afterwards.
 */
package com.sysalor.googlepay.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.googlepay.db.dao.VipInfoDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GooglePayLibDatabase_Impl extends GooglePayLibDatabase {
  public volatile VipInfoDao _vipInfoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate carries schema version 1. The hash string written into room_master_table below
    // must equal the identity hash given to RoomOpenHelper, or Room refuses to open the existing
    // database.
    final RoomOpenHelper.Delegate callback = new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every column is NOT NULL and product_id is the primary key, so each product has at most
        // one row. This statement must match the TableInfo built in onValidateSchema column for
        // column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `GooglePayVipInfoBean` (`product_id` TEXT NOT NULL, `product_type` INTEGER NOT NULL, `order_id` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `purchase_token` TEXT NOT NULL, `vip_status` INTEGER NOT NULL, `has_show_account_hold_tips` INTEGER NOT NULL, `notification_type` INTEGER NOT NULL, PRIMARY KEY(`product_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a93391c062ef17b449ee666443c68f64')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `GooglePayVipInfoBean`");
        // Runs during destructive migration: the table is dropped first, and only then is each
        // callback told.
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set up before any callback runs, so a
        // callback that queries or observes tables in onOpen sees a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        List<RoomDatabase.Callback> callbacks = mCallbacks;
        if (callbacks != null) {
          int size = callbacks.size();
          for (int i = 0; i < size; i++) {
            // A null entry fails here, on the onOpen(db) call.
            callbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration; this schema declares no FTS tables, and the shadow-table map
        // below is empty.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column gives the name, the SQL type, NOT NULL, and the primary-key position (1 for
        // product_id, 0 for the rest). A change to the CREATE TABLE above must be mirrored here.
        final HashMap<String, TableInfo.Column> _columnsGooglePayVipInfoBean = new HashMap<String, TableInfo.Column>(8);
        _columnsGooglePayVipInfoBean.put("product_id", new TableInfo.Column("product_id", "TEXT", true, 1, null, 1));
        _columnsGooglePayVipInfoBean.put("product_type", new TableInfo.Column("product_type", "INTEGER", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("vip_status", new TableInfo.Column("vip_status", "INTEGER", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("has_show_account_hold_tips", new TableInfo.Column("has_show_account_hold_tips", "INTEGER", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("notification_type", new TableInfo.Column("notification_type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGooglePayVipInfoBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGooglePayVipInfoBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGooglePayVipInfoBean = new TableInfo("GooglePayVipInfoBean", _columnsGooglePayVipInfoBean, _foreignKeysGooglePayVipInfoBean, _indicesGooglePayVipInfoBean);
        final TableInfo _existingGooglePayVipInfoBean = TableInfo.read(db, "GooglePayVipInfoBean");
        // TableInfo.read returns the table as it exists on disk. Any difference in columns, keys
        // or indices yields an invalid result whose message lists the expected and found
        // definitions.
        if (!_infoGooglePayVipInfoBean.equals(_existingGooglePayVipInfoBean)) {
          return new RoomOpenHelper.ValidationResult(false, "GooglePayVipInfoBean(com.sysalor.googlepay.db.entity.GooglePayVipInfoBean).\n"
                  + " Expected:\n" + _infoGooglePayVipInfoBean + "\n"
                  + " Found:\n" + _existingGooglePayVipInfoBean);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    };
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, callback, "a93391c062ef17b449ee666443c68f64", "08e96fa3901978e94df17764f265290a");
    final Context context = config.context;
    final String name = config.name;
    // The context check runs before the SQLite configuration is built, so a missing context fails
    // here rather than inside the factory.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openHelper).build();
    // RoomOpenHelper is the SQLite callback, so the delegate methods above run when the factory's
    // helper creates, upgrades or opens the file.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // The empty maps mean no FTS shadow tables and no views, so the tracker reports changes for
    // GooglePayVipInfoBean alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GooglePayVipInfoBean");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries are allowed, because
    // the delete, checkpoint and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `GooglePayVipInfoBean`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; if the DELETE throws,
      // the rows are rolled back.
      super.endTransaction();
      // The FULL checkpoint moves write-ahead-log pages into the main file. VACUUM is skipped
      // while an outer transaction is still open, because SQLite cannot vacuum inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
