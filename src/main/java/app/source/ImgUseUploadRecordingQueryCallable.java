/*
 * Turns every row of a prepared query into an upload recording bean with its id and recording
 * date, and returns them as a list in cursor order. The query is released in the finally block, so
 * each instance serves a single call.
 */
package app.source;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.prirara.retouch.db.bean.ImgUseUploadRecordingBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ImgUseUploadRecordingQueryCallable implements Callable {
    public final ImgUseUploadRecordingDaoImpl dao;
    public final RoomSQLiteQuery statement;


    public ImgUseUploadRecordingQueryCallable(
            ImgUseUploadRecordingDaoImpl dao,
            RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Object call() throws Exception {
        final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRecordingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_date");
            // Sized from the row count up front; an empty table gives an empty list, never null.
            final List<ImgUseUploadRecordingBean> _result = new ArrayList<ImgUseUploadRecordingBean>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext makes the loop visit each row
            // exactly once.
            while (_cursor.moveToNext()) {
                final ImgUseUploadRecordingBean _item;
                _item = new ImgUseUploadRecordingBean();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpRecordingDate;
                _tmpRecordingDate = _cursor.getLong(_cursorIndexOfRecordingDate);
                _item.setRecordingDate(_tmpRecordingDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on success and on failure alike, returning the query to Room's pool.
            _cursor.close();
            statement.release();
        }
    }
}
