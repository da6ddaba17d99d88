/*
 * Room access to the VideoDataBean table for downloaded tutorial videos. The insert adapter and
 * the delete statement are built once in the constructor and reused; reads acquire a query, walk
 * the cursor through read, and release both afterwards. Writes run in their own transaction, and
 * every call first checks that it is not inside a suspending transaction.
 */
package app.source;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.StateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for downloaded tutorial videos: insert or replace by name, read one or all, and
 * delete by name. Every call blocks the calling thread.
 */
public final class VideoDataDaoImpl implements VideoDataDao {
    /**
     * The database every query and transaction here runs on.
     */
    public final RoomDatabase database;

    /**
     * Binds a bean to the replacing insert; video_name is the key, so a second video with the same
     * name overwrites the first.
     */
    public final EntityInsertionAdapter<StateBean> insertionAdapter;

    /**
     * The compiled delete, reused across calls between acquire and release.
     */
    public final SharedSQLiteStatement deleteByNameStatement;

    public VideoDataDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<StateBean>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `VideoDataBean` (`version_code`,`video_name`,`local_path`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StateBean value) {
                // Positions follow the column list in createQuery: label to version_code, name to
                // video_name, url to local_path.
                stmt.bindLong(1, value.getLabel());
                stmt.bindString(2, value.getName());
                stmt.bindString(3, value.getUrl());
            }
        };
        this.deleteByNameStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM VideoDataBean WHERE video_name = ?";
            }
        };
    }

    @Override
    public void insert(List<StateBean> data) {
        // Room's check that this blocking call is not made within a suspending transaction.
        database.assertNotSuspendingTransaction();
        // All rows go in one transaction, so a failure part way leaves none of them stored.
        database.beginTransaction();
        try {
            insertionAdapter.insert(data);
            database.setTransactionSuccessful();
        } finally {
            // Ending without setTransactionSuccessful rolls the whole insert back.
            database.endTransaction();
        }
    }

    @Override
    public StateBean getByKey(String name) {
        // One argument slot for the name.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VideoDataBean WHERE video_name = ?", 1);
        _statement.bindString(1, name);
        database.assertNotSuspendingTransaction();
        // The query runs without copying the cursor and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // No row gives null.
            return _cursor.moveToFirst() ? read(_cursor) : null;
        } finally {
            _cursor.close();
            // Releasing returns the query to Room's pool; it must not be used afterwards.
            _statement.release();
        }
    }

    @Override
    public List<StateBean> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VideoDataBean", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // The row count sizes the list ahead; an empty table gives an empty list.
            final List<StateBean> _result = new ArrayList<StateBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(read(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByName(String name) {
        database.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction and given back in finally, even
        // when the delete fails.
        final SupportSQLiteStatement _stmt = deleteByNameStatement.acquire();
        _stmt.bindString(1, name);
        database.beginTransaction();
        try {
            // A name with no row deletes nothing and raises no error.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByNameStatement.release(_stmt);
        }
    }

    /**
     * The row under the cursor as a bean.
     */
    private static StateBean read(Cursor cursor) {
        final StateBean bean = new StateBean();
        // Columns are found by name, so the column order of SELECT * does not matter; a missing
        // column throws.
        bean.setLabel(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "version_code")));
        bean.setName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "video_name")));
        bean.setUrl(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "local_path")));
        return bean;
    }
}
