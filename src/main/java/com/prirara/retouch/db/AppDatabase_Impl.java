/*
 * Room implementation of AppDatabase. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates, drops and validates the schema, and the platform helper calls that delegate whenever
 * the file is opened. The schema version is 8, and an identity hash is stored in
 * room_master_table. createInvalidationTracker names the tables whose writes the tracker watches.
 * clearAllTables empties every table in one transaction and then compacts the file. Each DAO
 * getter builds its implementation lazily, once per database instance, passing this database to
 * it.
 */
package com.prirara.retouch.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.source.AppDataInfoDao;
import app.source.FreePlanInfoDaoImpl;
import app.source.ImgUseUploadRecordingDaoImpl;
import app.source.ImgUseUploadRecordingDao;
import app.source.VideoDataDao;
import app.source.Observer;
import app.source.RemoteDaoImpl;
import app.source.RemoteDao;
import app.source.VideoDataDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Declares five tables. Each one appears in createAllTables, dropAllTables, clearAllTables, the
 * name list in createInvalidationTracker and the check in onValidateSchema, so adding or renaming
 * a table means editing all five places.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Every DAO field starts null and is set once by its getter below. volatile lets the unlocked
     * first read in those getters see an instance fully built by another thread.
     */
    public volatile AppDataInfoDao appDataInfoDao;

    /**
     * Declared as Observer but filled with a FreePlanInfoDaoImpl, so that class must be assignable
     * to Observer.
     */
    public volatile Observer freePlanInfoDao;

    public volatile RemoteDao remoteDao;

    public volatile ImgUseUploadRecordingDao imgUseUploadRecordingDao;

    public volatile VideoDataDao videoDataDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are declared, so both maps are empty. The table names that
        // follow must match the names in the CREATE statements exactly, or writes to a table will
        // not notify observers.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppDataInfoBean","FreePlanInfoBean","RemoteBean","ImgUseUploadRecordingBean","VideoDataBean");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper compares version 8 with the version stored in the file to choose between
        // onCreate, migration and a plain open. The two strings passed at the end of this call are
        // the current identity hash and a legacy hash.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // in_time is the primary key, so there is at most one row per in_time value. Every
                // column is NOT NULL with no default, so each insert must supply all six.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AppDataInfoBean` (`in_time` INTEGER NOT NULL, `number_of_entries` INTEGER NOT NULL, `show_interstitial_count` INTEGER NOT NULL, `show_native_count` INTEGER NOT NULL, `show_banner_ad_count` INTEGER NOT NULL, `show_free_trial_count` INTEGER NOT NULL, PRIMARY KEY(`in_time`))");
                // With AUTOINCREMENT, SQLite never reuses an id, even after rows are deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FreePlanInfoBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `free_count` INTEGER NOT NULL, `excitation_number` INTEGER NOT NULL, `excitation_has_notify_users` INTEGER NOT NULL, `use_count` INTEGER NOT NULL, `is_week` INTEGER NOT NULL, `plan_start_date` INTEGER NOT NULL, `plan_end_date` INTEGER NOT NULL)");
                // remote_key is the primary key, so each key holds a single value.
                db.execSQL("CREATE TABLE IF NOT EXISTS `RemoteBean` (`remote_key` TEXT NOT NULL, `remote_value` TEXT NOT NULL, PRIMARY KEY(`remote_key`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ImgUseUploadRecordingBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recording_date` INTEGER NOT NULL)");
                // The primary key is video_name, not version_code, so one row exists per video
                // name.
                db.execSQL("CREATE TABLE IF NOT EXISTS `VideoDataBean` (`version_code` INTEGER NOT NULL, `video_name` TEXT NOT NULL, `local_path` TEXT NOT NULL, PRIMARY KEY(`video_name`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with INSERT OR REPLACE keeps exactly one row. The stored hash
                // equals the first hash string passed to RoomOpenHelper below, so a schema change
                // must update both literals together.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ab0d93fe61e6a03422fab4227dc9ddb5')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the entity tables are dropped. room_master_table stays, and createAllTables
                // rewrites its hash with INSERT OR REPLACE.
                db.execSQL("DROP TABLE IF EXISTS `AppDataInfoBean`");
                db.execSQL("DROP TABLE IF EXISTS `FreePlanInfoBean`");
                db.execSQL("DROP TABLE IF EXISTS `RemoteBean`");
                db.execSQL("DROP TABLE IF EXISTS `ImgUseUploadRecordingBean`");
                db.execSQL("DROP TABLE IF EXISTS `VideoDataBean`");
                // mCallbacks holds callbacks registered on the database builder and is null when
                // none were added. Each callback hears of the destructive migration only after the
                // tables are gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs when the file is created fresh, after createAllTables, so callbacks see a
                // complete schema.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database reference is stored and the tracker initialized before callbacks
                // run, so an onOpen callback can already query through this database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Room's FTS sync triggers are dropped before any migration runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // Compares each table's expected layout with TableInfo.read(db, name) in a fixed order. The first
            // mismatch returns false with an Expected/Found message, and tables after it are not
            // checked.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each Column gives name, SQL type, notNull, primary key position (1 for the key,
                // 0 otherwise), default value (null for none) and origin flag. TableInfo.equals
                // compares these with what TableInfo.read finds in the file.
                final HashMap<String, TableInfo.Column> _columnsAppDataInfoBean = new HashMap<String, TableInfo.Column>(6);
                _columnsAppDataInfoBean.put("in_time", new TableInfo.Column("in_time", "INTEGER", true, 1, null, 1));
                _columnsAppDataInfoBean.put("number_of_entries", new TableInfo.Column("number_of_entries", "INTEGER", true, 0, null, 1));
                _columnsAppDataInfoBean.put("show_interstitial_count", new TableInfo.Column("show_interstitial_count", "INTEGER", true, 0, null, 1));
                _columnsAppDataInfoBean.put("show_native_count", new TableInfo.Column("show_native_count", "INTEGER", true, 0, null, 1));
                _columnsAppDataInfoBean.put("show_banner_ad_count", new TableInfo.Column("show_banner_ad_count", "INTEGER", true, 0, null, 1));
                _columnsAppDataInfoBean.put("show_free_trial_count", new TableInfo.Column("show_free_trial_count", "INTEGER", true, 0, null, 1));
                // The empty foreign key and index sets require the live table to have none. Adding
                // an index in SQL without changing these sets makes validation fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppDataInfoBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppDataInfoBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAppDataInfoBean = new TableInfo("AppDataInfoBean", _columnsAppDataInfoBean, _foreignKeysAppDataInfoBean, _indicesAppDataInfoBean);
                final TableInfo _existingAppDataInfoBean = TableInfo.read(db, "AppDataInfoBean");
                if (! _infoAppDataInfoBean.equals(_existingAppDataInfoBean)) {
                    // The message names the entity class, so the Expected and Found dumps can be
                    // checked against that class's fields.
                    return new RoomOpenHelper.ValidationResult(false, "AppDataInfoBean(com.prirara.retouch.db.bean.AppDataInfoBean).\n"
                            + " Expected:\n" + _infoAppDataInfoBean + "\n"
                            + " Found:\n" + _existingAppDataInfoBean);
                }
                final HashMap<String, TableInfo.Column> _columnsFreePlanInfoBean = new HashMap<String, TableInfo.Column>(8);
                // The AUTOINCREMENT id is recorded here simply as the INTEGER primary key at
                // position 1.
                _columnsFreePlanInfoBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFreePlanInfoBean.put("free_count", new TableInfo.Column("free_count", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("excitation_number", new TableInfo.Column("excitation_number", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("excitation_has_notify_users", new TableInfo.Column("excitation_has_notify_users", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("use_count", new TableInfo.Column("use_count", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("is_week", new TableInfo.Column("is_week", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("plan_start_date", new TableInfo.Column("plan_start_date", "INTEGER", true, 0, null, 1));
                _columnsFreePlanInfoBean.put("plan_end_date", new TableInfo.Column("plan_end_date", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFreePlanInfoBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFreePlanInfoBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFreePlanInfoBean = new TableInfo("FreePlanInfoBean", _columnsFreePlanInfoBean, _foreignKeysFreePlanInfoBean, _indicesFreePlanInfoBean);
                final TableInfo _existingFreePlanInfoBean = TableInfo.read(db, "FreePlanInfoBean");
                if (! _infoFreePlanInfoBean.equals(_existingFreePlanInfoBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "FreePlanInfoBean(com.prirara.retouch.db.bean.FreePlanInfoBean).\n"
                            + " Expected:\n" + _infoFreePlanInfoBean + "\n"
                            + " Found:\n" + _existingFreePlanInfoBean);
                }
                final HashMap<String, TableInfo.Column> _columnsRemoteBean = new HashMap<String, TableInfo.Column>(2);
                // The TEXT key must also be NOT NULL here, matching the CREATE statement.
                _columnsRemoteBean.put("remote_key", new TableInfo.Column("remote_key", "TEXT", true, 1, null, 1));
                _columnsRemoteBean.put("remote_value", new TableInfo.Column("remote_value", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRemoteBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRemoteBean = new TableInfo("RemoteBean", _columnsRemoteBean, _foreignKeysRemoteBean, _indicesRemoteBean);
                final TableInfo _existingRemoteBean = TableInfo.read(db, "RemoteBean");
                if (! _infoRemoteBean.equals(_existingRemoteBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "RemoteBean(com.prirara.retouch.db.bean.RemoteBean).\n"
                            + " Expected:\n" + _infoRemoteBean + "\n"
                            + " Found:\n" + _existingRemoteBean);
                }
                // Capacity 2 matches the two columns. The capacity only sizes the map and plays no
                // part in the comparison.
                final HashMap<String, TableInfo.Column> _columnsImgUseUploadRecordingBean = new HashMap<String, TableInfo.Column>(2);
                _columnsImgUseUploadRecordingBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsImgUseUploadRecordingBean.put("recording_date", new TableInfo.Column("recording_date", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysImgUseUploadRecordingBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesImgUseUploadRecordingBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoImgUseUploadRecordingBean = new TableInfo("ImgUseUploadRecordingBean", _columnsImgUseUploadRecordingBean, _foreignKeysImgUseUploadRecordingBean, _indicesImgUseUploadRecordingBean);
                final TableInfo _existingImgUseUploadRecordingBean = TableInfo.read(db, "ImgUseUploadRecordingBean");
                if (! _infoImgUseUploadRecordingBean.equals(_existingImgUseUploadRecordingBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "ImgUseUploadRecordingBean(com.prirara.retouch.db.bean.ImgUseUploadRecordingBean).\n"
                            + " Expected:\n" + _infoImgUseUploadRecordingBean + "\n"
                            + " Found:\n" + _existingImgUseUploadRecordingBean);
                }
                final HashMap<String, TableInfo.Column> _columnsVideoDataBean = new HashMap<String, TableInfo.Column>(3);
                // version_code is put first, but the maps are compared by content, so order has no
                // effect. video_name is the key because its position is 1.
                _columnsVideoDataBean.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, 1));
                _columnsVideoDataBean.put("video_name", new TableInfo.Column("video_name", "TEXT", true, 1, null, 1));
                _columnsVideoDataBean.put("local_path", new TableInfo.Column("local_path", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoDataBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoDataBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoDataBean = new TableInfo("VideoDataBean", _columnsVideoDataBean, _foreignKeysVideoDataBean, _indicesVideoDataBean);
                final TableInfo _existingVideoDataBean = TableInfo.read(db, "VideoDataBean");
                if (! _infoVideoDataBean.equals(_existingVideoDataBean)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoDataBean(com.prirara.retouch.db.bean.VideoDataBean).\n"
                            + " Expected:\n" + _infoVideoDataBean + "\n"
                            + " Found:\n" + _existingVideoDataBean);
                }
                // Reached only when all five tables matched, so the open can proceed.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ab0d93fe61e6a03422fab4227dc9ddb5", "df2fb315f25f711ded53658304bed5a7");
        final Context _context = configuration.context;
        final String _name = configuration.name;
        // A null context fails here, before any helper is built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The callback set here is the RoomOpenHelper built above, so every open through this
        // helper goes through create, migrate and validate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
        // The factory carried by the configuration chooses the SQLite implementation behind the
        // returned helper.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction, so either every table is emptied or none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AppDataInfoBean`");
            _db.execSQL("DELETE FROM `FreePlanInfoBean`");
            _db.execSQL("DELETE FROM `RemoteBean`");
            _db.execSQL("DELETE FROM `ImgUseUploadRecordingBean`");
            _db.execSQL("DELETE FROM `VideoDataBean`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a DELETE throws. Without setTransactionSuccessful, the transaction
            // rolls back.
            super.endTransaction();
            // The full checkpoint moves WAL contents into the main file before compaction. SQLite
            // refuses VACUUM inside a transaction, so it is skipped when the caller still has an
            // outer transaction open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Observer getFreePlanInfoDao() {
        // Double-checked locking: one DAO per database, built on first use.
        if (freePlanInfoDao != null) {
            return freePlanInfoDao;
        } else {
            // All four DAO getters lock on this database instance, so two threads can never build
            // two instances of the same DAO.
            synchronized(this) {
                if(freePlanInfoDao == null) {
                    freePlanInfoDao = new FreePlanInfoDaoImpl(this);
                }
                return freePlanInfoDao;
            }
        }
    }

    @Override
    public RemoteDao getRemoteDao() {
        // Same lazy pattern as getFreePlanInfoDao: unlocked fast path, then a locked re-check
        // before construction.
        if (remoteDao != null) {
            return remoteDao;
        } else {
            synchronized(this) {
                if(remoteDao == null) {
                    remoteDao = new RemoteDaoImpl(this);
                }
                return remoteDao;
            }
        }
    }

    @Override
    public ImgUseUploadRecordingDao imgUseUploadRecordingDao() {
        // The second null check inside the lock stops a thread that waited on the lock from
        // replacing an instance another thread just built.
        if (imgUseUploadRecordingDao != null) {
            return imgUseUploadRecordingDao;
        } else {
            synchronized(this) {
                if(imgUseUploadRecordingDao == null) {
                    imgUseUploadRecordingDao = new ImgUseUploadRecordingDaoImpl(this);
                }
                return imgUseUploadRecordingDao;
            }
        }
    }

    @Override
    public VideoDataDao videoDataDao() {
        // Once videoDataDao is set, it is never reset, so later calls return the same
        // VideoDataDaoImpl without locking.
        if (videoDataDao != null) {
            return videoDataDao;
        } else {
            synchronized(this) {
                if(videoDataDao == null) {
                    videoDataDao = new VideoDataDaoImpl(this);
                }
                return videoDataDao;
            }
        }
    }
}
