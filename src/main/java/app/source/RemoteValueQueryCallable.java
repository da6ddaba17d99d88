/*
 * Runs a prepared single-column query and returns the string in column 0 of its first row, or null
 * when no row matches; the cursor is closed and the query released however the call ends.
 */
package app.source;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class RemoteValueQueryCallable implements Callable {
    public final RemoteDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public RemoteValueQueryCallable(RemoteDaoImpl dao,
            RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Object call() throws Exception {
        final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            final String _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

}
