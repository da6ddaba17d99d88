/*
 * Saves and reads recently used sticker entries in the RecentStickerBean table through Room.
 * Writes go through one insertion adapter built in the constructor and run inside a transaction on
 * a coroutine. Reads come in two forms: LiveData holding the newest seven rows, which re-queries
 * whenever the table changes, and a one-shot coroutine lookup by file path. Both readers map
 * cursor columns by name into fresh beans, and a NULL add_time becomes a null Long.
 */
package com.sysalor.editor.db.dao;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sysalor.editor.bean.db.RecentStickerBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RecentStickerDao_Impl implements RecentStickerDao {
    /**
     * Database that every query, transaction and invalidation tracker in this class runs against.
     */
    public final RoomDatabase roomDatabase;

    /**
     * Built once and reused for every insert; it compiles its statement from createQuery and fills
     * it through bind.
     */
    public final EntityInsertionAdapter<RecentStickerBean> insertionAdapter;

    public RecentStickerDao_Impl(RoomDatabase roomDatabase) {
        this.roomDatabase = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<RecentStickerBean>(roomDatabase) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that collides with a unique constraint on the table is
                // deleted and the new one written, so inserting an existing sticker again does not
                // fail.
                return "INSERT OR REPLACE INTO `RecentStickerBean` (`file_path`,`use_count`,`add_time`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentStickerBean value) {
                // Placeholder indexes are 1-based and follow the column order in the query: 1 is
                // file_path, 2 is use_count, 3 is add_time; a null path binds SQL NULL.
                if (value.getFilePath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFilePath());
                }
                // use_count comes back as a primitive, so it is always bound and never NULL.
                stmt.bindLong(2, value.getUseCount());
                if (value.getAddTime() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getAddTime());
                }
            }
        };
    }

    @Override
    public Object addRecentSticker(final RecentStickerBean bean,
        Continuation<? super Unit> continuation) {
        // Passing true runs the callable in Room's transaction context; the returned Object is the
        // suspend result handed back through the continuation.
        return CoroutinesRoom.execute(roomDatabase, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If insert throws, setTransactionSuccessful is skipped and endTransaction in the
                // finally block rolls the insert back.
                roomDatabase.beginTransaction();
                try {
                    insertionAdapter.insert(bean);
                    roomDatabase.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    roomDatabase.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<RecentStickerBean>> getAllRecentStickers() {
        // Returns at most seven rows, newest add_time first; SQLite sorts NULL lowest, so rows
        // without an add_time come last in descending order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from recentstickerbean order by add_time desc limit 7", 0);
        // The LiveData re-runs the callable whenever the recentstickerbean table is invalidated
        // while observed; false means the query is not wrapped in a transaction.
        return roomDatabase.getInvalidationTracker().createLiveData(new String[]{"recentstickerbean"}, false, new Callable<List<RecentStickerBean>>() {
            @Override
            public List<RecentStickerBean> call() throws Exception {
                // The same statement is reused on every re-query, so it is not released here;
                // finalize releases it once the callable is discarded.
                final Cursor _cursor = DBUtil.query(roomDatabase, _statement, false, null);
                try {
                    final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
                    final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
                    final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
                    // The list is presized to the row count, which is at most seven because of the
                    // limit.
                    final List<RecentStickerBean> _result = new ArrayList<RecentStickerBean>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final RecentStickerBean _item;
                        _item = new RecentStickerBean();
                        final String _tmpFilePath;
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                        _item.setFilePath(_tmpFilePath);
                        final int _tmpUseCount;
                        _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
                        _item.setUseCount(_tmpUseCount);
                        final Long _tmpAddTime;
                        // Cursor.getLong cannot express NULL, so the column is checked first to
                        // keep a missing add_time as null.
                        if (_cursor.isNull(_cursorIndexOfAddTime)) {
                            _tmpAddTime = null;
                        } else {
                            _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
                        }
                        _item.setAddTime(_tmpAddTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Object getStickerByFilePath(final String filePath,
        Continuation<? super RecentStickerBean> continuation) {
        // The 1 reserves a single bind slot for the file_path placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from recentstickerbean where file_path=? limit 1", 1);
        if (filePath == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, filePath);
        }
        // false runs the lookup outside a transaction; the statement is bound before the callable
        // runs and is used only once.
        return CoroutinesRoom.execute(roomDatabase, false, new Callable<RecentStickerBean>() {
            @Override
            public RecentStickerBean call() throws Exception {
                final Cursor _cursor = DBUtil.query(roomDatabase, _statement, false, null);
                try {
                    final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
                    final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
                    final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
                    final RecentStickerBean _result;
                    // When no row matches, moveToFirst is false and null is returned, so callers
                    // must handle an unknown path.
                    if(_cursor.moveToFirst()) {
                        _result = new RecentStickerBean();
                        final String _tmpFilePath;
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                        _result.setFilePath(_tmpFilePath);
                        final int _tmpUseCount;
                        _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
                        _result.setUseCount(_tmpUseCount);
                        final Long _tmpAddTime;
                        if (_cursor.isNull(_cursorIndexOfAddTime)) {
                            _tmpAddTime = null;
                        } else {
                            _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
                        }
                        _result.setAddTime(_tmpAddTime);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released right after its single use, unlike the LiveData query, which keeps
                    // its statement for repeated runs.
                    _statement.release();
                }
            }
        }, continuation);
    }
}
