/*
 * Stores and reads material package rows in the material_package_bean table through Room. The
 * constructor builds two adapters, one that upserts every column and one that deletes by theme_id,
 * and the write methods run them inside one transaction so a batch lands or rolls back as a whole.
 * Reads bind their arguments into a pooled RoomSQLiteQuery, run it on the shared RoomDatabase and
 * map each cursor row to a MaterialPackageBean, turning the material_beans JSON column back into a
 * list through the shared converter. The observe methods wrap a query in LiveData that reruns
 * whenever the table changes, and the theme-id and paged queries hand row mapping to
 * PackageQueryCallable, which reaches back into this class's public database and converter fields.
 */
package app.material.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.sysalor.material.bean.db.MaterialDbBean;
import com.sysalor.material.bean.db.MaterialPackageBean;
import com.google.gson.Gson;

import app.material.core.db.dao.MaterialPackageDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class MaterialPackageDaoImpl implements MaterialPackageDao {
    /**
     * Shared database handle; public so PackageQueryCallable can run its queries on the same
     * database.
     */
    public final RoomDatabase __db;

    /**
     * Writes with INSERT OR REPLACE, so a bean that collides with an existing row on a unique key
     * replaces that row instead of failing the insert.
     */
    public final EntityInsertionAdapter<MaterialPackageBean> __upsertionAdapterOfMaterialPackageBean;

    /**
     * Deletes by theme_id alone, so removing one bean removes every row that carries the same
     * theme_id, not just a row matching the whole bean.
     */
    public final EntityDeletionOrUpdateAdapter<MaterialPackageBean> __deletionAdapterOfMaterialPackageBean;

    /**
     * Parses the stored material_beans JSON back into a list on every read; PackageQueryCallable
     * uses it as well, which is why it is public.
     */
    public final MaterialPackageListConverter __materialPackageListConverter = new MaterialPackageListConverter();

    public MaterialPackageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__upsertionAdapterOfMaterialPackageBean = new EntityInsertionAdapter<MaterialPackageBean>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind indexes 1 to 11 used in bind below; adding
                // or reordering a column means shifting every index after it.
                return "INSERT OR REPLACE INTO `material_package_bean` (`theme_package_id`,`theme_id`,`theme_package_description`,`theme_package_title`,`theme_image`,`material_beans`,`category_id`,`ad_lock`,`theme_package_main_pic`,`add_time`,`theme_package_style`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MaterialPackageBean value) {
                // Each nullable getter is checked first and written as SQL NULL when absent; the
                // same pattern repeats for every text and boxed column below.
                if (value.getThemePackageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getThemePackageId());
                }
                if (value.getThemeId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getThemeId());
                }
                if (value.getThemePackageDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getThemePackageDescription());
                }
                if (value.getThemePackageTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThemePackageTitle());
                }
                if (value.getThemeImage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getThemeImage());
                }
                // the material list is stored as JSON
                final String _tmp;
                // Gson.toJson always returns a string, so column 6 is bound with bindString and
                // never as SQL NULL; every read path parses it back through
                // MaterialPackageListConverter.
                _tmp = new Gson().toJson(value.getMaterialBeans());
                stmt.bindString(6, _tmp);
                if (value.getCategoryId() == null) {
                    stmt.bindNull(7);
                } else {
                    // The boxed category id is unboxed and widened to long, the only integer bind
                    // the statement offers.
                    stmt.bindLong(7, value.getCategoryId());
                }
                // ad_lock and theme_package_style are primitive ints, so they are bound directly
                // with no null branch; the read side likewise reads them without a null check.
                stmt.bindLong(8, value.getAdLock());
                if (value.getThemePackageMainPic() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getThemePackageMainPic());
                }
                if (value.getAddTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getAddTime());
                }
                stmt.bindLong(11, value.getThemePackageStyle());
            }
        };
        this.__deletionAdapterOfMaterialPackageBean = new EntityDeletionOrUpdateAdapter<MaterialPackageBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `material_package_bean` WHERE `theme_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MaterialPackageBean value) {
                // A null theme id binds NULL, and theme_id = NULL matches no row in SQL, so such a
                // bean deletes nothing.
                if (value.getThemeId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getThemeId());
                }
            }
        };
    }

    @Override
    public void insertAll(List<MaterialPackageBean> materialPackageBeans) {
        // Room's guard against this blocking call running inside a coroutine-suspending
        // transaction; it throws in that case before any write starts.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each bean is inserted in turn on one compiled statement; an exception skips
            // setTransactionSuccessful, so endTransaction rolls back every row of the batch.
            __upsertionAdapterOfMaterialPackageBean.insert(materialPackageBeans);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns packages whose category_id is in the list, newest add_time first. The SQL is rebuilt
     * per call because the IN list needs one placeholder per id: for [3, 7] it reads in (?,?),
     * with 3 bound at index 1 and 7 at index 2. An empty list gives in (), which SQLite accepts
     * and which matches no row; a null id binds NULL, which never equals any category_id.
     */
    @Override
    public List<MaterialPackageBean> findByCategoryIds(List<Integer> categoryIds) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("select ");
        _stringBuilder.append("*");
        _stringBuilder.append(" from material_package_bean where category_id in (");
        final int _inputSize = categoryIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // SQLite sorts NULL as the smallest value, so rows without an add_time come last in this
        // descending order.
        _stringBuilder.append(") order by add_time desc");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        // Taken from Room's shared statement pool, so it must be released exactly once; the
        // finally block below does that after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : categoryIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        // Runs without copying the cursor and without a cancellation signal; every row is mapped
        // before the cursor is closed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once per query, not per row; a missing column
            // throws here before any row is read.
            final int _cursorIndexOfThemePackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_id");
            final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_id");
            final int _cursorIndexOfThemePackageDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_description");
            final int _cursorIndexOfThemePackageTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_title");
            final int _cursorIndexOfThemeImage = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_image");
            final int _cursorIndexOfMaterialBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "material_beans");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfAdLock = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_lock");
            final int _cursorIndexOfThemePackageMainPic = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_main_pic");
            final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
            final int _cursorIndexOfThemePackageStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_style");
            // getCount sizes the list to the row count up front so adding rows never regrows it.
            final List<MaterialPackageBean> _result = new ArrayList<MaterialPackageBean>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MaterialPackageBean _item_1;
                _item_1 = new MaterialPackageBean();
                final String _tmpThemePackageId;
                _tmpThemePackageId = _cursor.getString(_cursorIndexOfThemePackageId);
                _item_1.setThemePackageId(_tmpThemePackageId);
                final String _tmpThemeId;
                _tmpThemeId = _cursor.getString(_cursorIndexOfThemeId);
                _item_1.setThemeId(_tmpThemeId);
                final String _tmpThemePackageDescription;
                _tmpThemePackageDescription = _cursor.getString(_cursorIndexOfThemePackageDescription);
                _item_1.setThemePackageDescription(_tmpThemePackageDescription);
                final String _tmpThemePackageTitle;
                _tmpThemePackageTitle = _cursor.getString(_cursorIndexOfThemePackageTitle);
                _item_1.setThemePackageTitle(_tmpThemePackageTitle);
                final String _tmpThemeImage;
                _tmpThemeImage = _cursor.getString(_cursorIndexOfThemeImage);
                _item_1.setThemeImage(_tmpThemeImage);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfMaterialBeans);
                final List<MaterialDbBean> _tmpMaterialBeans;
                // The JSON string written by the insert adapter is turned back into MaterialDbBean
                // objects here.
                _tmpMaterialBeans = __materialPackageListConverter.parseMaterialList(_tmp);
                _item_1.setMaterialBeans(_tmpMaterialBeans);
                final Integer _tmpCategoryId;
                // category_id and add_time are boxed, so SQL NULL is checked explicitly and kept
                // as null rather than read as a number.
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null;
                } else {
                    _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
                }
                _item_1.setCategoryId(_tmpCategoryId);
                final int _tmpAdLock;
                _tmpAdLock = _cursor.getInt(_cursorIndexOfAdLock);
                _item_1.setAdLock(_tmpAdLock);
                final String _tmpThemePackageMainPic;
                _tmpThemePackageMainPic = _cursor.getString(_cursorIndexOfThemePackageMainPic);
                _item_1.setThemePackageMainPic(_tmpThemePackageMainPic);
                final Long _tmpAddTime;
                if (_cursor.isNull(_cursorIndexOfAddTime)) {
                    _tmpAddTime = null;
                } else {
                    _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
                }
                _item_1.setAddTime(_tmpAddTime);
                final int _tmpThemePackageStyle;
                _tmpThemePackageStyle = _cursor.getInt(_cursorIndexOfThemePackageStyle);
                _item_1.setThemePackageStyle(_tmpThemePackageStyle);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor closes before the statement returns to the pool, on normal return and on
            // exception alike.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same query and mapping as findByCategoryIds, but the statement is bound once and reused by
     * every rerun of the callable, so it is released only when the callable is finalized, never
     * after a run.
     */
    @Override
    public LiveData<List<MaterialPackageBean>> observeByCategoryIds(List<Integer> categoryIds) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("select ");
        _stringBuilder.append("*");
        _stringBuilder.append(" from material_package_bean where category_id in (");
        final int _inputSize = categoryIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") order by add_time desc");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : categoryIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The LiveData watches material_package_bean and reruns the callable when that table is
        // invalidated; false means each run is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"material_package_bean"}, false, new Callable<List<MaterialPackageBean>>() {
            @Override
            public List<MaterialPackageBean> call() throws Exception {
                // Each rerun reads the current rows with the ids bound when the LiveData was
                // created; observing other ids needs a new observeByCategoryIds call.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfThemePackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_id");
                    final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_id");
                    final int _cursorIndexOfThemePackageDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_description");
                    final int _cursorIndexOfThemePackageTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_title");
                    final int _cursorIndexOfThemeImage = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_image");
                    final int _cursorIndexOfMaterialBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "material_beans");
                    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                    final int _cursorIndexOfAdLock = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_lock");
                    final int _cursorIndexOfThemePackageMainPic = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_main_pic");
                    final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
                    final int _cursorIndexOfThemePackageStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_package_style");
                    final List<MaterialPackageBean> _result = new ArrayList<MaterialPackageBean>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final MaterialPackageBean _item_1;
                        _item_1 = new MaterialPackageBean();
                        final String _tmpThemePackageId;
                        _tmpThemePackageId = _cursor.getString(_cursorIndexOfThemePackageId);
                        _item_1.setThemePackageId(_tmpThemePackageId);
                        final String _tmpThemeId;
                        _tmpThemeId = _cursor.getString(_cursorIndexOfThemeId);
                        _item_1.setThemeId(_tmpThemeId);
                        final String _tmpThemePackageDescription;
                        _tmpThemePackageDescription = _cursor.getString(_cursorIndexOfThemePackageDescription);
                        _item_1.setThemePackageDescription(_tmpThemePackageDescription);
                        final String _tmpThemePackageTitle;
                        _tmpThemePackageTitle = _cursor.getString(_cursorIndexOfThemePackageTitle);
                        _item_1.setThemePackageTitle(_tmpThemePackageTitle);
                        final String _tmpThemeImage;
                        _tmpThemeImage = _cursor.getString(_cursorIndexOfThemeImage);
                        _item_1.setThemeImage(_tmpThemeImage);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfMaterialBeans);
                        final List<MaterialDbBean> _tmpMaterialBeans;
                        _tmpMaterialBeans = __materialPackageListConverter.parseMaterialList(_tmp);
                        _item_1.setMaterialBeans(_tmpMaterialBeans);
                        final Integer _tmpCategoryId;
                        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                            _tmpCategoryId = null;
                        } else {
                            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
                        }
                        _item_1.setCategoryId(_tmpCategoryId);
                        final int _tmpAdLock;
                        _tmpAdLock = _cursor.getInt(_cursorIndexOfAdLock);
                        _item_1.setAdLock(_tmpAdLock);
                        final String _tmpThemePackageMainPic;
                        _tmpThemePackageMainPic = _cursor.getString(_cursorIndexOfThemePackageMainPic);
                        _item_1.setThemePackageMainPic(_tmpThemePackageMainPic);
                        final Long _tmpAddTime;
                        if (_cursor.isNull(_cursorIndexOfAddTime)) {
                            _tmpAddTime = null;
                        } else {
                            _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
                        }
                        _item_1.setAddTime(_tmpAddTime);
                        final int _tmpThemePackageStyle;
                        _tmpThemePackageStyle = _cursor.getInt(_cursorIndexOfThemePackageStyle);
                        _item_1.setThemePackageStyle(_tmpThemePackageStyle);
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement has to survive for the next
                    // rerun.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // Returns the shared statement to Room's pool once the callable is garbage
                // collected.
                _statement.release();
            }
        });
    }

    /**
     * Deletes the rows whose theme_id matches each bean, in one transaction.
     */
    @Override
    public void delete(List<MaterialPackageBean> materialPackageBeans) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per bean on one compiled statement; a failure on
            // any bean rolls back the deletes already made in this batch.
            __deletionAdapterOfMaterialPackageBean.handleMultiple(materialPackageBeans);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The callable owns the statement from here on and releases it, so it is not released here.
     */
    @Override
    public List<MaterialPackageBean> queryPackagesByThemeId(String themeId) {
        // Binding lives in acquireByThemeId so the blocking and observing variants build the same
        // statement.
        final RoomSQLiteQuery _statement = acquireByThemeId(themeId);
        __db.assertNotSuspendingTransaction();
        try {
            // The callable runs synchronously on the caller's thread; its checked Exception is
            // wrapped unchecked because this method declares no checked exceptions.
            return new PackageQueryCallable(this, _statement).call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The callable owns the statement and releases it when it is collected.
     */
    @Override
    public LiveData<List<MaterialPackageBean>> observePackagesByThemeId(String themeId) {
        final RoomSQLiteQuery _statement = acquireByThemeId(themeId);
        // Unlike the blocking variant, the callable is kept by the LiveData and rerun, with the
        // same bound theme id, on every change to material_package_bean.
        return __db.getInvalidationTracker().createLiveData(new String[]{"material_package_bean"}, false, new PackageQueryCallable(this, _statement));
    }

    /**
     * Builds the one-argument theme_id query; a null theme id is bound as NULL, which the =
     * comparison never matches, so it yields an empty list.
     */
    private RoomSQLiteQuery acquireByThemeId(String themeId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from material_package_bean where theme_id = ?", 1);
        if (themeId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, themeId);
        }
        return _statement;
    }

    /**
     * Pages through packages matching both filters, newest first. Placeholders follow the list
     * sizes, then two more for limit and offset: with categories [3, 7], adLocks [0], limit 20 and
     * offset 40 the statement has 5 arguments, 3 and 7 at indexes 1 and 2, 0 at 3, 20 at 4 and 40
     * at 5. An empty list on either side matches no row.
     */
    @Override
    public List<MaterialPackageBean> queryPackages(List<Integer> categoryIds, List<Integer> adLocks, int limit, int offset) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("select * from material_package_bean where category_id in (");
        final int _categorySize = categoryIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _categorySize);
        _stringBuilder.append(") and ad_lock in (");
        final int _adLockSize = adLocks.size();
        StringUtil.appendPlaceholders(_stringBuilder, _adLockSize);
        _stringBuilder.append(") order by add_time desc limit ? offset ?");
        // The argument count must equal the number of placeholders written above, both lists plus
        // the two paging slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _categorySize + _adLockSize + 2);
        int _argIndex = 1;
        for (Integer _item : categoryIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        for (Integer _item : adLocks) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // _argIndex now points just past the last ad_lock value, so limit and offset take the
        // final two slots.
        _statement.bindLong(_argIndex, limit);
        _statement.bindLong(_argIndex + 1, offset);
        __db.assertNotSuspendingTransaction();
        try {
            // Row mapping is delegated to PackageQueryCallable and run synchronously; checked
            // exceptions are rethrown unchecked.
            return new PackageQueryCallable(this, _statement).call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
