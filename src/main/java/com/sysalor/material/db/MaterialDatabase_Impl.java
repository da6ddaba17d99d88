/*
 * Implements the Room database for one table, material_package_bean, at schema version 3.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops and validates that table
 * and notifies the registered callbacks, then passes the result to the configured SQLite helper
 * factory. The invalidation tracker watches the same table, clearAllTables empties it off the main
 * thread, and getMaterialPackageDao lazily builds one shared DAO bound to this database. The table
 * name, column list and identity hash must stay consistent across createAllTables,
 * onValidateSchema and createInvalidationTracker.
 */
package com.sysalor.material.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.material.core.db.dao.MaterialPackageDao;
import app.material.db.dao.MaterialPackageDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MaterialDatabase_Impl extends MaterialDatabase {
    /**
     * Cached DAO instance. It is volatile so that the unlocked read in getMaterialPackageDao sees
     * a fully built instance that another thread published.
     */
    public volatile MaterialPackageDao _materialPackageDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 3 given to the delegate is the schema version. RoomOpenHelper compares it with the
        // on-disk version to decide between create, migrate or destructive recreate, and uses the
        // two hash strings passed after the delegate to check the stored schema identity.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must match onValidateSchema, or opening
                // fails validation. theme_id alone is the primary key, so two rows can never share
                // a theme_id even when their theme_package_id values differ.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `material_package_bean` (`theme_package_id` TEXT NOT NULL, `theme_id` TEXT NOT NULL, `theme_package_description` TEXT, `theme_package_title` TEXT, `theme_image` TEXT, `material_beans` TEXT, `category_id` INTEGER, `ad_lock` INTEGER NOT NULL, `theme_package_main_pic` TEXT, `add_time` INTEGER NOT NULL, `theme_package_style` INTEGER NOT NULL, PRIMARY KEY(`theme_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash in Room's bookkeeping row (id 42). The string must
                // equal the first hash passed to RoomOpenHelper, which checks it on later opens.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2642786a77e0dd380381cb59c9dc7e6')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for destructive migration: only this table is dropped, and then each
                // registered callback gets onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `material_package_bean`");
                // mCallbacks can be null when no callbacks were registered, which is why every
                // loop over it is guarded.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs only for a newly created database file, and calls the callbacks in list
                // order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the tracker and the callbacks run, so keep this
                // order if either of them reads it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                // Reads mCallbacks into a local once, so the loop below works on a single list
                // reference.
                List<RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (int _i = 0, _size = callbacks.size(); _i < _size; _i++) {
                        callbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops Room's full-text-search content-sync triggers before any migration step
                // runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of material_package_bean and compares it with what
                // TableInfo.read finds on disk. The initial capacity of 11 equals the column
                // count.
                final HashMap<String, TableInfo.Column> _columnsMaterialPackageBean = new HashMap<String, TableInfo.Column>(11);
                // Column arguments are name, type, not-null flag, primary-key position, default
                // value and creation source. theme_package_id is NOT NULL but has position 0, so
                // it is not part of the key.
                _columnsMaterialPackageBean.put("theme_package_id", new TableInfo.Column("theme_package_id", "TEXT", true, 0, null, 1));
                // Position 1 marks theme_id as the only primary-key column, matching PRIMARY
                // KEY(theme_id) in createAllTables.
                _columnsMaterialPackageBean.put("theme_id", new TableInfo.Column("theme_id", "TEXT", true, 1, null, 1));
                _columnsMaterialPackageBean.put("theme_package_description", new TableInfo.Column("theme_package_description", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("theme_package_title", new TableInfo.Column("theme_package_title", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("theme_image", new TableInfo.Column("theme_image", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("material_beans", new TableInfo.Column("material_beans", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("category_id", new TableInfo.Column("category_id", "INTEGER", false, 0, null, 1));
                _columnsMaterialPackageBean.put("ad_lock", new TableInfo.Column("ad_lock", "INTEGER", true, 0, null, 1));
                _columnsMaterialPackageBean.put("theme_package_main_pic", new TableInfo.Column("theme_package_main_pic", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("add_time", new TableInfo.Column("add_time", "INTEGER", true, 0, null, 1));
                _columnsMaterialPackageBean.put("theme_package_style", new TableInfo.Column("theme_package_style", "INTEGER", true, 0, null, 1));
                // No foreign keys or indices are declared, so an index that exists on disk but is
                // not listed here makes the comparison fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysMaterialPackageBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMaterialPackageBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMaterialPackageBean = new TableInfo("material_package_bean", _columnsMaterialPackageBean, _foreignKeysMaterialPackageBean, _indicesMaterialPackageBean);
                final TableInfo _existingMaterialPackageBean = TableInfo.read(_db, "material_package_bean");
                // On a mismatch, returns a failed result that carries both table descriptions;
                // RoomOpenHelper reports it as an error on open instead of using the table.
                if (!_infoMaterialPackageBean.equals(_existingMaterialPackageBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "material_package_bean(com.sysalor.material.bean.db.MaterialPackageBean).\n"
                            + " Expected:\n" + _infoMaterialPackageBean + "\n"
                            + " Found:\n" + _existingMaterialPackageBean);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d2642786a77e0dd380381cb59c9dc7e6", "5ed1fa066e20350c54ce8cd2e9d87fed");
        // A null name is passed through unchanged, and the SQLite helper treats a null name as an
        // in-memory database.
        final Context context = configuration.context;
        final String name = configuration.name;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build();
        // The helper comes from the builder's factory, so a different factory changes the SQLite
        // implementation without any change to this class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Neither shadow tables nor views are mapped, so the tracker observes only
        // material_package_bean. A new table must be added to this list before its observers are
        // notified.
        HashMap<String,String> hashMap = new HashMap<>(0);
        HashMap<String,Set<String>> hashMap1 = new HashMap<>(0);
        return new InvalidationTracker(this, hashMap, hashMap1, "material_package_bean");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless main-thread queries were allowed, because
        // the delete and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete commits only after setTransactionSuccessful. If it throws, that call is
            // skipped and endTransaction rolls the delete back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `material_package_bean`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // These steps run in finally, even after a failure. A FULL WAL checkpoint moves
            // committed pages into the main file, and the query cursor is closed at once because
            // only its side effect matters. VACUUM runs only when no enclosing transaction is
            // still open, since SQLite refuses to vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MaterialPackageDao getMaterialPackageDao() {
        // Double-checked locking: the fast path returns the cached DAO without a lock, and the
        // second null check under the lock makes concurrent first callers share one instance.
        if (_materialPackageDao != null) {
            return _materialPackageDao;
        } else {
            synchronized(this) {
                if(_materialPackageDao == null) {
                    _materialPackageDao = new MaterialPackageDaoImpl(this);
                }
                return _materialPackageDao;
            }
        }
    }
}
