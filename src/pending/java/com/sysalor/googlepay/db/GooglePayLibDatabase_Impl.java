package com.sysalor.googlepay.db;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.googlepay.db.dao.VipInfoDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import n.a0.h;
import n.a0.j;
import n.a0.r.d;

/**
 * Room database with the single table GooglePayVipInfoBean.
 */
public final class GooglePayLibDatabase_Impl extends GooglePayLibDatabase {
  public volatile VipInfoDao _vipInfoDao;

  @Override
  public n.c0.a.c b(n.a0.b config) {
    final j.a callback = new j.a(1) {
      @Override
      public void createAllTables(n.c0.a.b db) {
        final n.c0.a.g.a frameworkDb = (n.c0.a.g.a) db;
        // product_id is the primary key, so there is at most one row per product. Every column is
        // NOT NULL.
        frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `GooglePayVipInfoBean` (`product_id` TEXT NOT NULL, `product_type` INTEGER NOT NULL, `order_id` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `purchase_token` TEXT NOT NULL, `vip_status` INTEGER NOT NULL, `has_show_account_hold_tips` INTEGER NOT NULL, `notification_type` INTEGER NOT NULL, PRIMARY KEY(`product_id`))");
        frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash must equal the first hash passed to j below. Change both together
        // with the schema.
        frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a93391c062ef17b449ee666443c68f64')");
      }

      @Override
      public void dropAllTables(n.c0.a.b db) {
        ((n.c0.a.g.a) db).b.execSQL("DROP TABLE IF EXISTS `GooglePayVipInfoBean`");
        if (GooglePayLibDatabase_Impl.this.h != null) {
          int size = GooglePayLibDatabase_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            // the callbacks have no work to do here; a null entry still fails
            if (GooglePayLibDatabase_Impl.this.h.get(i) == null) {
              // throw null raises a NullPointerException.
              throw null;
            }
          }
        }
      }

      @Override
      public void a(n.c0.a.b db) {
        if (GooglePayLibDatabase_Impl.this.h != null) {
          int size = GooglePayLibDatabase_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            // the callbacks have no work to do here; a null entry still fails
            if (GooglePayLibDatabase_Impl.this.h.get(i) == null) {
              throw null;
            }
          }
        }
      }

      @Override
      public void onOpen(n.c0.a.b db) {
        GooglePayLibDatabase_Impl.this.a_4 = db;
        GooglePayLibDatabase_Impl.this.c(db);
        List<RoomDatabase.b> callbacks = GooglePayLibDatabase_Impl.this.h;
        if (callbacks != null) {
          int size = callbacks.size();
          for (int i = 0; i < size; i++) {
            // A null entry fails here too, on the a(db) call.
            GooglePayLibDatabase_Impl.this.h.get(i).a(db);
          }
        }
      }

      @Override
      public void onPreMigrate(n.c0.a.b db) {
        n.a0.r.b.a(db);
      }

      @Override
      public void onPostMigrate(n.c0.a.b db) {
      }

      @Override
      public j.b b(n.c0.a.b db) {
        // Must match the CREATE TABLE above column for column: name, type, NOT NULL, and primary
        // key position (1 for product_id, 0 for the rest). The map capacity of 8 is the column
        // count.
        final HashMap<String, d.a> _columnsGooglePayVipInfoBean = new HashMap<String, d.a>(8);
        _columnsGooglePayVipInfoBean.put("product_id", new d.a("product_id", "TEXT", true, 1, null, 1));
        _columnsGooglePayVipInfoBean.put("product_type", new d.a("product_type", "INTEGER", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("order_id", new d.a("order_id", "TEXT", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("purchase_time", new d.a("purchase_time", "INTEGER", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("purchase_token", new d.a("purchase_token", "TEXT", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("vip_status", new d.a("vip_status", "INTEGER", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("has_show_account_hold_tips", new d.a("has_show_account_hold_tips", "INTEGER", true, 0, null, 1));
        _columnsGooglePayVipInfoBean.put("notification_type", new d.a("notification_type", "INTEGER", true, 0, null, 1));
        final HashSet<d.b> _foreignKeysGooglePayVipInfoBean = new HashSet<d.b>(0);
        final HashSet<d.d_2> _indicesGooglePayVipInfoBean = new HashSet<d.d_2>(0);
        final d _infoGooglePayVipInfoBean = new d("GooglePayVipInfoBean", _columnsGooglePayVipInfoBean, _foreignKeysGooglePayVipInfoBean, _indicesGooglePayVipInfoBean);
        final d _existingGooglePayVipInfoBean = d.a(db, "GooglePayVipInfoBean");
        // Any difference yields a failed result carrying both the expected and found descriptions.
        if (!_infoGooglePayVipInfoBean.equals(_existingGooglePayVipInfoBean)) {
          return new j.b(false, "GooglePayVipInfoBean(com.sysalor.googlepay.db.entity.GooglePayVipInfoBean).\n"
                  + " Expected:\n" + _infoGooglePayVipInfoBean + "\n"
                  + " Found:\n" + _existingGooglePayVipInfoBean);
        }
        return new j.b(true, null);
      }
    };
    final j _openHelper = new j(config, callback, "a93391c062ef17b449ee666443c68f64", "08e96fa3901978e94df17764f265290a");
    final Context context = config.b;
    final String name = config.c;
    // Fails before any helper is built if no context was configured.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final n.c0.a.c.b _sqliteConfig = new n.c0.a.c.b(context, name, _openHelper, false);
    return config.a.a(_sqliteConfig);
  }

  @Override
  public h a() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only this one table is tracked, with no shadow tables or views.
    return new h(this, _shadowTablesMap, _viewTables, "GooglePayVipInfoBean");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread.
    super.assertNotMainThread();
    final n.c0.a.b _db = super.getOpenHelper().w();
    try {
      super.beginTransaction();
      ((n.c0.a.g.a) _db).b.execSQL("DELETE FROM `GooglePayVipInfoBean`");
      super.setTransactionSuccessful();
    } finally {
      // In finally, so a failed DELETE still ends the transaction, and the checkpoint and VACUUM
      // run either way. SQLite rejects VACUUM inside an open transaction, so it has to come after
      // endTransaction.
      super.endTransaction();
      final n.c0.a.g.a frameworkDb = (n.c0.a.g.a) _db;
      // A full checkpoint writes the write-ahead log back into the main file. The cursor is closed
      // at once because only the side effect matters.
      frameworkDb.e(new n.c0.a.a("PRAGMA wal_checkpoint(FULL)")).close();
      if (!frameworkDb.c()) {
        frameworkDb.b.execSQL("VACUUM");
      }
    }
  }
}
