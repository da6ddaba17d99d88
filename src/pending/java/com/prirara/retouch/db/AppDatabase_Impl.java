package com.prirara.retouch.db;

import android.content.Context;

import app.source.Callback;
import app.source.Loader;
import app.source.LocalStore;
import app.source.Observer;
import app.source.Reporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import n.a0.h;
import n.a0.j;
import n.a0.r.d;

/**
 * Declares five tables. Each one appears in createAllTables, dropAllTables, clearAllTables, the
 * name list in createInvalidationTracker and the check in b, so adding or renaming a table means
 * editing all five places.
 */
public final class AppDatabase_Impl extends AppDatabase {
    public volatile Callback appDataInfoDao;

    public volatile Observer freePlanInfoDao;

    public volatile Reporter remoteDao;

    public volatile Loader imgUseUploadRecordingDao;

    public volatile LocalStore videoDataDao;

    @Override
    public h createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These names must match the tables created in createAllTables, one for one.
        return new h(this, _shadowTablesMap, _viewTables, "AppDataInfoBean","FreePlanInfoBean","RemoteBean","ImgUseUploadRecordingBean","VideoDataBean");
    }

    @Override
    public n.c0.a.c createOpenHelper(n.a0.b configuration) {
        final j _openCallback = new j(configuration, new j.a(8) {
            @Override
            public void createAllTables(n.c0.a.b db) {
                // statements run directly on the underlying framework database
                final n.c0.a.g.a _frameworkDb = (n.c0.a.g.a) db;
                // IF NOT EXISTS lets this run against a file that already has the table. in_time
                // is the primary key, so only one row per in_time value can exist.
                _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `AppDataInfoBean` (`in_time` INTEGER NOT NULL, `number_of_entries` INTEGER NOT NULL, `show_interstitial_count` INTEGER NOT NULL, `show_native_count` INTEGER NOT NULL, `show_banner_ad_count` INTEGER NOT NULL, `show_free_trial_count` INTEGER NOT NULL, PRIMARY KEY(`in_time`))");
                // AUTOINCREMENT means ids of deleted rows are never handed out again.
                _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `FreePlanInfoBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `free_count` INTEGER NOT NULL, `excitation_number` INTEGER NOT NULL, `excitation_has_notify_users` INTEGER NOT NULL, `use_count` INTEGER NOT NULL, `is_week` INTEGER NOT NULL, `plan_start_date` INTEGER NOT NULL, `plan_end_date` INTEGER NOT NULL)");
                // remote_key is the primary key, so a plain INSERT of an existing key fails.
                _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `RemoteBean` (`remote_key` TEXT NOT NULL, `remote_value` TEXT NOT NULL, PRIMARY KEY(`remote_key`))");
                _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `ImgUseUploadRecordingBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recording_date` INTEGER NOT NULL)");
                // video_name, not version_code, is the primary key. Two versions of the same video
                // name can't both be stored.
                _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `VideoDataBean` (`version_code` INTEGER NOT NULL, `video_name` TEXT NOT NULL, `local_path` TEXT NOT NULL, PRIMARY KEY(`video_name`))");
                _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with INSERT OR REPLACE keeps exactly one row. The stored hash
                // equals the first hash string passed to j below, so a schema change must update
                // both literals together.
                _frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ab0d93fe61e6a03422fab4227dc9ddb5')");
            }

            @Override
            public void dropAllTables(n.c0.a.b db) {
                final n.c0.a.g.a _frameworkDb = (n.c0.a.g.a) db;
                _frameworkDb.b.execSQL("DROP TABLE IF EXISTS `AppDataInfoBean`");
                _frameworkDb.b.execSQL("DROP TABLE IF EXISTS `FreePlanInfoBean`");
                _frameworkDb.b.execSQL("DROP TABLE IF EXISTS `RemoteBean`");
                _frameworkDb.b.execSQL("DROP TABLE IF EXISTS `ImgUseUploadRecordingBean`");
                _frameworkDb.b.execSQL("DROP TABLE IF EXISTS `VideoDataBean`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        // registered callbacks must not be null
                        if (mCallbacks.get(_i) == null) {
                            throw new NullPointerException();
                        }
                    }
                }
            }

            @Override
            public void a(n.c0.a.b db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        // registered callbacks must not be null
                        if (mCallbacks.get(_i) == null) {
                            throw new NullPointerException();
                        }
                    }
                }
            }

            @Override
            public void onOpen(n.c0.a.b db) {
                // mDatabase is assigned before the tracker init and before the callbacks run, so
                // both find it set. A null entry in mCallbacks throws NullPointerException here.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).a(db);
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

            // Compares each table's expected layout with d.a(db, name) in a fixed order. The first
            // mismatch returns false with an Expected/Found message, and tables after it are not
            // checked.
            @Override
            public j.b b(n.c0.a.b db) {
                final HashMap<String, d.a> _columnsAppDataInfoBean = new HashMap<String, d.a>(6);
                // The fourth argument is 1 only for the column declared PRIMARY KEY in the
                // matching CREATE statement, and 0 otherwise. Every column is NOT NULL there,
                // which matches the true passed for each. Keep both in step with the SQL.
                _columnsAppDataInfoBean.put("in_time", new d.a("in_time", "INTEGER", true, 1, null, 1));
                _columnsAppDataInfoBean.put("number_of_entries", new d.a("number_of_entries", "INTEGER", true, 0, null, 1));
                _columnsAppDataInfoBean.put("show_interstitial_count", new d.a("show_interstitial_count", "INTEGER", true, 0, null, 1));
                _columnsAppDataInfoBean.put("show_native_count", new d.a("show_native_count", "INTEGER", true, 0, null, 1));
                _columnsAppDataInfoBean.put("show_banner_ad_count", new d.a("show_banner_ad_count", "INTEGER", true, 0, null, 1));
                _columnsAppDataInfoBean.put("show_free_trial_count", new d.a("show_free_trial_count", "INTEGER", true, 0, null, 1));
                final HashSet<d.b> _foreignKeysAppDataInfoBean = new HashSet<d.b>(0);
                final HashSet<d.d_2> _indicesAppDataInfoBean = new HashSet<d.d_2>(0);
                final d _infoAppDataInfoBean = new d("AppDataInfoBean", _columnsAppDataInfoBean, _foreignKeysAppDataInfoBean, _indicesAppDataInfoBean);
                final d _existingAppDataInfoBean = d.a(db, "AppDataInfoBean");
                if (! _infoAppDataInfoBean.equals(_existingAppDataInfoBean)) {
                    return new j.b(false, "AppDataInfoBean(com.prirara.retouch.db.bean.AppDataInfoBean).\n"
                            + " Expected:\n" + _infoAppDataInfoBean + "\n"
                            + " Found:\n" + _existingAppDataInfoBean);
                }
                final HashMap<String, d.a> _columnsFreePlanInfoBean = new HashMap<String, d.a>(8);
                _columnsFreePlanInfoBean.put("id", new d.a("id", "INTEGER", true, 1, null, 1));
                _columnsFreePlanInfoBean.put("free_count", new d.a("free_count", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("excitation_number", new d.a("excitation_number", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("excitation_has_notify_users", new d.a("excitation_has_notify_users", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("use_count", new d.a("use_count", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("is_week", new d.a("is_week", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("plan_start_date", new d.a("plan_start_date", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("plan_end_date", new d.a("plan_end_date", "INTEGER", true, 0, null, 1));
                final HashSet<d.b> _foreignKeysFreePlanInfoBean = new HashSet<d.b>(0);
                final HashSet<d.d_2> _indicesFreePlanInfoBean = new HashSet<d.d_2>(0);
                final d _infoFreePlanInfoBean = new d("FreePlanInfoBean", _columnsFreePlanInfoBean, _foreignKeysFreePlanInfoBean, _indicesFreePlanInfoBean);
                final d _existingFreePlanInfoBean = d.a(db, "FreePlanInfoBean");
                if (! _infoFreePlanInfoBean.equals(_existingFreePlanInfoBean)) {
                    return new j.b(false, "FreePlanInfoBean(com.prirara.retouch.db.bean.FreePlanInfoBean).\n"
                            + " Expected:\n" + _infoFreePlanInfoBean + "\n"
                            + " Found:\n" + _existingFreePlanInfoBean);
                }
                final HashMap<String, d.a> _columnsRemoteBean = new HashMap<String, d.a>(2);
                _columnsRemoteBean.put("remote_key", new d.a("remote_key", "TEXT", true, 1, null, 1));
                _columnsRemoteBean.put("remote_value", new d.a("remote_value", "TEXT", true, 0, null, 1));
                final HashSet<d.b> _foreignKeysRemoteBean = new HashSet<d.b>(0);
                final HashSet<d.d_2> _indicesRemoteBean = new HashSet<d.d_2>(0);
                final d _infoRemoteBean = new d("RemoteBean", _columnsRemoteBean, _foreignKeysRemoteBean, _indicesRemoteBean);
                final d _existingRemoteBean = d.a(db, "RemoteBean");
                if (! _infoRemoteBean.equals(_existingRemoteBean)) {
                    return new j.b(false, "RemoteBean(com.prirara.retouch.db.bean.RemoteBean).\n"
                            + " Expected:\n" + _infoRemoteBean + "\n"
                            + " Found:\n" + _existingRemoteBean);
                }
                final HashMap<String, d.a> _columnsImgUseUploadRecordingBean = new HashMap<String, d.a>(2);
                _columnsImgUseUploadRecordingBean.put("id", new d.a("id", "INTEGER", true, 1, null, 1));
                _columnsImgUseUploadRecordingBean.put("recording_date", new d.a("recording_date", "INTEGER", true, 0, null, 1));
                final HashSet<d.b> _foreignKeysImgUseUploadRecordingBean = new HashSet<d.b>(0);
                final HashSet<d.d_2> _indicesImgUseUploadRecordingBean = new HashSet<d.d_2>(0);
                final d _infoImgUseUploadRecordingBean = new d("ImgUseUploadRecordingBean", _columnsImgUseUploadRecordingBean, _foreignKeysImgUseUploadRecordingBean, _indicesImgUseUploadRecordingBean);
                final d _existingImgUseUploadRecordingBean = d.a(db, "ImgUseUploadRecordingBean");
                if (! _infoImgUseUploadRecordingBean.equals(_existingImgUseUploadRecordingBean)) {
                    return new j.b(false, "ImgUseUploadRecordingBean(com.prirara.retouch.db.bean.ImgUseUploadRecordingBean).\n"
                            + " Expected:\n" + _infoImgUseUploadRecordingBean + "\n"
                            + " Found:\n" + _existingImgUseUploadRecordingBean);
                }
                final HashMap<String, d.a> _columnsVideoDataBean = new HashMap<String, d.a>(3);
                _columnsVideoDataBean.put("version_code", new d.a("version_code", "INTEGER", true, 0, null, 1));
                // video_name carries the primary-key flag here, matching its PRIMARY KEY in the
                // CREATE statement even though it is not the first column.
                _columnsVideoDataBean.put("video_name", new d.a("video_name", "TEXT", true, 1, null, 1));
                _columnsVideoDataBean.put("local_path", new d.a("local_path", "TEXT", true, 0, null, 1));
                final HashSet<d.b> _foreignKeysVideoDataBean = new HashSet<d.b>(0);
                final HashSet<d.d_2> _indicesVideoDataBean = new HashSet<d.d_2>(0);
                final d _infoVideoDataBean = new d("VideoDataBean", _columnsVideoDataBean, _foreignKeysVideoDataBean, _indicesVideoDataBean);
                final d _existingVideoDataBean = d.a(db, "VideoDataBean");
                if (! _infoVideoDataBean.equals(_existingVideoDataBean)) {
                    return new j.b(false, "VideoDataBean(com.prirara.retouch.db.bean.VideoDataBean).\n"
                            + " Expected:\n" + _infoVideoDataBean + "\n"
                            + " Found:\n" + _existingVideoDataBean);
                }
                // Reached only when all five tables matched.
                return new j.b(true, null);
            }
        }, "ab0d93fe61e6a03422fab4227dc9ddb5", "df2fb315f25f711ded53658304bed5a7");
        final Context _context = configuration.b;
        final String _name = configuration.c;
        // A null context fails here, before any open helper is built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final n.c0.a.c.b _sqliteConfig = new n.c0.a.c.b(_context, _name, _openCallback, false);
        final n.c0.a.c _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final n.c0.a.b _db = super.getOpenHelper().w();
        try {
            // setTransactionSuccessful is reached only if all five DELETEs succeed. If any of them
            // throws, the transaction ends without it and none of the deletes commit.
            super.beginTransaction();
            ((n.c0.a.g.a) _db).b.execSQL("DELETE FROM `AppDataInfoBean`");
            ((n.c0.a.g.a) _db).b.execSQL("DELETE FROM `FreePlanInfoBean`");
            ((n.c0.a.g.a) _db).b.execSQL("DELETE FROM `RemoteBean`");
            ((n.c0.a.g.a) _db).b.execSQL("DELETE FROM `ImgUseUploadRecordingBean`");
            ((n.c0.a.g.a) _db).b.execSQL("DELETE FROM `VideoDataBean`");
            super.setTransactionSuccessful();
        } finally {
            // The checkpoint and VACUUM sit in finally, so they run even when a DELETE threw.
            super.endTransaction();
            ((n.c0.a.g.a) _db).e(new n.c0.a.a("PRAGMA wal_checkpoint(FULL)")).close();
            // SQLite rejects VACUUM inside an open transaction, so this must stay after
            // endTransaction.
            if (!((n.c0.a.g.a) _db).c()) {
                ((n.c0.a.g.a) _db).b.execSQL("VACUUM");
            }
        }
    }
}
