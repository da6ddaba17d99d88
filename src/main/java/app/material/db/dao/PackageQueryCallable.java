/*
 * Turns the rows of one bound material_package_bean query into MaterialPackageBean objects, so the
 * blocking and LiveData queries of MaterialPackageDaoImpl share a single mapping. Each call runs
 * the statement on the DAO's public database handle and converts the material_beans JSON with the
 * DAO's converter. The same instance may be called many times on the same statement, as LiveData
 * does on each table change; the statement is released only from finalize, never at the end of a
 * call.
 */
package app.material.db.dao;

import android.database.Cursor;

import com.sysalor.material.bean.db.MaterialDbBean;
import com.sysalor.material.bean.db.MaterialPackageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Runs a material package query and maps every row to a {@link MaterialPackageBean}.
 */
public class PackageQueryCallable implements Callable<List<MaterialPackageBean>> {
    /**
     * Source of the database handle and of the JSON converter used for every row.
     */
    public final MaterialPackageDaoImpl dao;
    /**
     * Bound before construction and reused on each call, so its arguments stay fixed for the life
     * of this callable.
     */
    public final RoomSQLiteQuery query;

    public PackageQueryCallable(MaterialPackageDaoImpl packageDao, RoomSQLiteQuery query) {
        super();
        this.dao = packageDao;
        this.query = query;
    }

    @Override
    public void finalize() {
        // Returns the statement to Room's pool once this callable is collected, whether it ran
        // once or many times.
        query.release();
    }

    @Override
    public List<MaterialPackageBean> call() throws Exception {
        // Runs the query without copying the cursor or a cancellation signal; the whole result is
        // read before the cursor closes in finally.
        final Cursor cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            // Each column index is looked up once by name; a missing column throws before any row
            // is read.
            final int _cursorIndexOfThemePackageId = CursorUtil.getColumnIndexOrThrow(cursor, "theme_package_id");
            final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(cursor, "theme_id");
            final int _cursorIndexOfThemePackageDescription = CursorUtil.getColumnIndexOrThrow(cursor, "theme_package_description");
            final int _cursorIndexOfThemePackageTitle = CursorUtil.getColumnIndexOrThrow(cursor, "theme_package_title");
            final int _cursorIndexOfThemeImage = CursorUtil.getColumnIndexOrThrow(cursor, "theme_image");
            final int _cursorIndexOfMaterialBeans = CursorUtil.getColumnIndexOrThrow(cursor, "material_beans");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            final int _cursorIndexOfAdLock = CursorUtil.getColumnIndexOrThrow(cursor, "ad_lock");
            final int _cursorIndexOfThemePackageMainPic = CursorUtil.getColumnIndexOrThrow(cursor, "theme_package_main_pic");
            final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(cursor, "add_time");
            final int _cursorIndexOfThemePackageStyle = CursorUtil.getColumnIndexOrThrow(cursor, "theme_package_style");
            final List<MaterialPackageBean> _result = new ArrayList<MaterialPackageBean>(cursor.getCount());
            while(cursor.moveToNext()) {
                final MaterialPackageBean _item_1;
                _item_1 = new MaterialPackageBean();
                final String _tmpThemePackageId;
                _tmpThemePackageId = cursor.getString(_cursorIndexOfThemePackageId);
                _item_1.setThemePackageId(_tmpThemePackageId);
                final String _tmpThemeId;
                _tmpThemeId = cursor.getString(_cursorIndexOfThemeId);
                _item_1.setThemeId(_tmpThemeId);
                final String _tmpThemePackageDescription;
                _tmpThemePackageDescription = cursor.getString(_cursorIndexOfThemePackageDescription);
                _item_1.setThemePackageDescription(_tmpThemePackageDescription);
                final String _tmpThemePackageTitle;
                _tmpThemePackageTitle = cursor.getString(_cursorIndexOfThemePackageTitle);
                _item_1.setThemePackageTitle(_tmpThemePackageTitle);
                final String _tmpThemeImage;
                _tmpThemeImage = cursor.getString(_cursorIndexOfThemeImage);
                _item_1.setThemeImage(_tmpThemeImage);
                final String _tmp;
                _tmp = cursor.getString(_cursorIndexOfMaterialBeans);
                final List<MaterialDbBean> _tmpMaterialBeans;
                // Parses the JSON list that the DAO's insert adapter stored with Gson.
                _tmpMaterialBeans = dao.__materialPackageListConverter.parseMaterialList(_tmp);
                _item_1.setMaterialBeans(_tmpMaterialBeans);
                final Integer _tmpCategoryId;
                // Boxed category_id and add_time keep SQL NULL as null, while ad_lock and
                // theme_package_style are read as plain ints.
                if (cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null;
                } else {
                    _tmpCategoryId = cursor.getInt(_cursorIndexOfCategoryId);
                }
                _item_1.setCategoryId(_tmpCategoryId);
                final int _tmpAdLock;
                _tmpAdLock = cursor.getInt(_cursorIndexOfAdLock);
                _item_1.setAdLock(_tmpAdLock);
                final String _tmpThemePackageMainPic;
                _tmpThemePackageMainPic = cursor.getString(_cursorIndexOfThemePackageMainPic);
                _item_1.setThemePackageMainPic(_tmpThemePackageMainPic);
                final Long _tmpAddTime;
                if (cursor.isNull(_cursorIndexOfAddTime)) {
                    _tmpAddTime = null;
                } else {
                    _tmpAddTime = cursor.getLong(_cursorIndexOfAddTime);
                }
                _item_1.setAddTime(_tmpAddTime);
                final int _tmpThemePackageStyle;
                _tmpThemePackageStyle = cursor.getInt(_cursorIndexOfThemePackageStyle);
                _item_1.setThemePackageStyle(_tmpThemePackageStyle);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Closing only the cursor leaves the statement usable for the next call.
            cursor.close();
        }
    }
}
