package com.sysalor.material.db;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.material.db.dao.MaterialConverterMarker;
import app.material.db.dao.MaterialPackageDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import n.a0.h;
import n.a0.j;
import n.a0.r.d;

public final class MaterialDatabase_Impl extends MaterialDatabase {
    /**
     * Volatile so the unlocked read in getMaterialPackageDao sees a DAO fully built by another
     * thread under the lock.
     */
    public volatile MaterialConverterMarker _materialPackageDao;

    @Override
    public n.c0.a.c b(n.a0.b configuration) {
        j _openCallback = new j(configuration, new j.a(3) {
            @Override
            public void createAllTables(n.c0.a.b _db) {
                ((n.c0.a.g.a) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `material_package_bean` (`theme_package_id` TEXT NOT NULL, `theme_id` TEXT NOT NULL, `theme_package_description` TEXT, `theme_package_title` TEXT, `theme_image` TEXT, `material_beans` TEXT, `category_id` INTEGER, `ad_lock` INTEGER NOT NULL, `theme_package_main_pic` TEXT, `add_time` INTEGER NOT NULL, `theme_package_style` INTEGER NOT NULL, PRIMARY KEY(`theme_id`))");
                ((n.c0.a.g.a) _db).b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((n.c0.a.g.a) _db).b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2642786a77e0dd380381cb59c9dc7e6')");
            }

            @Override
            public void dropAllTables(n.c0.a.b _db) {
                ((n.c0.a.g.a) _db).b.execSQL("DROP TABLE IF EXISTS `material_package_bean`");
                if (MaterialDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = MaterialDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        // callbacks have nothing to run here, but a null entry still fails
                        if (MaterialDatabase_Impl.this.h.get(_i) == null) {
                            throw null;
                        }
                    }
                }
            }

            @Override
            public void a(n.c0.a.b _db) {
                if (MaterialDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = MaterialDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        // callbacks have nothing to run here, but a null entry still fails
                        if (MaterialDatabase_Impl.this.h.get(_i) == null) {
                            throw null;
                        }
                    }
                }
            }

            @Override
            public void onOpen(n.c0.a.b _db) {
                // a_4 is assigned before c and the callbacks run, so keep this order if either of
                // them reads it.
                MaterialDatabase_Impl.this.a_4 = _db;
                MaterialDatabase_Impl.this.c(_db);
                List<RoomDatabase.b> callbacks = MaterialDatabase_Impl.this.h;
                if (callbacks != null) {
                    for (int _i = 0, _size = callbacks.size(); _i < _size; _i++) {
                        // Unlike the loops in dropAllTables and a, this one has no null check, so
                        // a null callback entry throws NullPointerException here.
                        MaterialDatabase_Impl.this.h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(n.c0.a.b _db) {
                n.a0.r.b.a(_db);
            }

            @Override
            public void onPostMigrate(n.c0.a.b _db) {
            }

            @Override
            public j.b b(n.c0.a.b _db) {
                final HashMap<String, d.a> _columnsMaterialPackageBean = new HashMap<String, d.a>(11);
                // The third argument is true exactly for the NOT NULL columns, and the fourth is 1
                // only for theme_id, the PRIMARY KEY. Keep all eleven entries in step with the
                // CREATE TABLE text.
                _columnsMaterialPackageBean.put("theme_package_id", new d.a("theme_package_id", "TEXT", true, 0, null, 1));
                _columnsMaterialPackageBean.put("theme_id", new d.a("theme_id", "TEXT", true, 1, null, 1));
                _columnsMaterialPackageBean.put("theme_package_description", new d.a("theme_package_description", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("theme_package_title", new d.a("theme_package_title", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("theme_image", new d.a("theme_image", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("material_beans", new d.a("material_beans", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("category_id", new d.a("category_id", "INTEGER", false, 0, null, 1));
                _columnsMaterialPackageBean.put("ad_lock", new d.a("ad_lock", "INTEGER", true, 0, null, 1));
                _columnsMaterialPackageBean.put("theme_package_main_pic", new d.a("theme_package_main_pic", "TEXT", false, 0, null, 1));
                _columnsMaterialPackageBean.put("add_time", new d.a("add_time", "INTEGER", true, 0, null, 1));
                _columnsMaterialPackageBean.put("theme_package_style", new d.a("theme_package_style", "INTEGER", true, 0, null, 1));
                final HashSet<d.b> _foreignKeysMaterialPackageBean = new HashSet<d.b>(0);
                final HashSet<d.d_2> _indicesMaterialPackageBean = new HashSet<d.d_2>(0);
                final d _infoMaterialPackageBean = new d("material_package_bean", _columnsMaterialPackageBean, _foreignKeysMaterialPackageBean, _indicesMaterialPackageBean);
                final d _existingMaterialPackageBean = d.a(_db, "material_package_bean");
                // Any difference between the expected description and the one read from _db
                // returns false with both printed and the bean class named, rather than throwing
                // here.
                if (!_infoMaterialPackageBean.equals(_existingMaterialPackageBean)) {
                    return new j.b(false, "material_package_bean(com.sysalor.material.bean.db.MaterialPackageBean).\n"
                            + " Expected:\n" + _infoMaterialPackageBean + "\n"
                            + " Found:\n" + _existingMaterialPackageBean);
                }
                return new j.b(true, null);
            }
        }, "d2642786a77e0dd380381cb59c9dc7e6", "5ed1fa066e20350c54ce8cd2e9d87fed");
        final Context context = configuration.b;
        final String name = configuration.c;
        // Checked before the helper is requested, so a missing context fails with
        // IllegalArgumentException instead of reaching the factory.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final n.c0.a.c.b _sqliteConfig = new n.c0.a.c.b(context, name, _openCallback, false);
        final n.c0.a.c _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public h a() {
        HashMap<String,String> hashMap = new HashMap<>(0);
        HashMap<String,Set<String>> hashMap1 = new HashMap<>(0);
        // Only material_package_bean is listed, the one table the create, drop and clear code
        // touches. A new table belongs in all of them.
        return new h(this, hashMap, hashMap1, "material_package_bean");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final n.c0.a.b _db = super.getOpenHelper().w();
        try {
            super.beginTransaction();
            ((n.c0.a.g.a) _db).b.execSQL("DELETE FROM `material_package_bean`");
            super.setTransactionSuccessful();
        } finally {
            // This runs in finally, so the checkpoint and VACUUM follow endTransaction even when
            // the DELETE throws. SQLite rejects VACUUM inside an open transaction, so it must stay
            // after endTransaction.
            super.endTransaction();
            ((n.c0.a.g.a) _db).e(new n.c0.a.a("PRAGMA wal_checkpoint(FULL)")).close();
            if (!((n.c0.a.g.a) _db).c()) {
                ((n.c0.a.g.a) _db).b.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MaterialConverterMarker getMaterialPackageDao() {
        if (_materialPackageDao != null) {
            return _materialPackageDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so that two threads that both saw null at the first
                // check create only one DAO.
                if(_materialPackageDao == null) {
                    _materialPackageDao = new MaterialPackageDaoImpl(this);
                }
                return _materialPackageDao;
            }
        }
    }
}
