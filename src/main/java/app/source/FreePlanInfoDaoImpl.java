/*
 * Reads, writes and clears the free plan table through Room. Inserts go through
 * FreePlanInfoInsertCallable inside a transaction. The read maps the first row of the table to a
 * bean, or gives null. deleteAll blocks on the calling thread. The insertion adapter and the
 * shared delete statement are built once in the constructor and reused, and the insert callable
 * reaches them through this object's public fields.
 */
package app.source;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.prirara.retouch.db.bean.FreePlanInfoBean;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class FreePlanInfoDaoImpl implements Observer {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<FreePlanInfoBean> insertionAdapter;

    /**
     * Compiled once and reused by each deleteAll; it must be released after each use so that later
     * calls can acquire it again.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public FreePlanInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<FreePlanInfoBean>(database) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so a bean with the default id 0 lets the
                // database assign the key instead of storing 0; any other id replaces the row with
                // that key.
                return "INSERT OR REPLACE INTO `FreePlanInfoBean` (`id`,`free_count`,`excitation_number`,`excitation_has_notify_users`,`use_count`,`is_week`,`plan_start_date`,`plan_end_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FreePlanInfoBean value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getFreeCount());
                stmt.bindLong(3, value.getExcitationNumber());
                // Booleans are stored as 1 or 0, and the read path turns any nonzero value back
                // into true.
                final int tmp = value.getExcitationHasNotifyUsers() ? 1 : 0;
                stmt.bindLong(4, tmp);
                stmt.bindLong(5, value.getUseCount());
                final int tmp_1 = value.isWeek() ? 1 : 0;
                stmt.bindLong(6, tmp_1);
                stmt.bindLong(7, value.getPlanStartDate());
                stmt.bindLong(8, value.getPlanEndDate());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM freeplaninfobean";
                return _query;
            }
        };
    }

    @Override
    public Object insert(FreePlanInfoBean freePlanInfoBean,
            Continuation<? super Unit> p1) {
        // The true flag runs the callable inside a Room transaction on its transaction executor;
        // the returned Object is the suspend-call result for the Kotlin continuation.
        return CoroutinesRoom.execute(database, true, new FreePlanInfoInsertCallable(this, freePlanInfoBean), p1);
    }

    @Override
    public Object getFreePlanInfo(
            Continuation<? super FreePlanInfoBean> p0) {
        final String _sql = "select * from freeplaninfobean";
        // No arguments are bound, so the pooled query is acquired with zero parameters; it is
        // released in the finally block below after its single run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(database, false, new Callable<FreePlanInfoBean>() {
            @Override
            public FreePlanInfoBean call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are looked up by name, so column order in the table doesn't
                    // matter, but a missing column throws before any row is read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfFreeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "free_count");
                    final int _cursorIndexOfExcitationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "excitation_number");
                    final int _cursorIndexOfExcitationHasNotifyUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "excitation_has_notify_users");
                    final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
                    final int _cursorIndexOfIsWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "is_week");
                    final int _cursorIndexOfPlanStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_start_date");
                    final int _cursorIndexOfPlanEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_end_date");
                    final FreePlanInfoBean _result;
                    // Only the first row is mapped; an empty table yields null, and any further
                    // rows are ignored.
                    if(_cursor.moveToFirst()) {
                        _result = new FreePlanInfoBean();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final int _tmpFreeCount;
                        _tmpFreeCount = _cursor.getInt(_cursorIndexOfFreeCount);
                        _result.setFreeCount(_tmpFreeCount);
                        final int _tmpExcitationNumber;
                        _tmpExcitationNumber = _cursor.getInt(_cursorIndexOfExcitationNumber);
                        _result.setExcitationNumber(_tmpExcitationNumber);
                        final boolean _tmpExcitationHasNotifyUsers;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfExcitationHasNotifyUsers);
                        _tmpExcitationHasNotifyUsers = _tmp != 0;
                        _result.setExcitationHasNotifyUsers(_tmpExcitationHasNotifyUsers);
                        final int _tmpUseCount;
                        _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
                        _result.setUseCount(_tmpUseCount);
                        final boolean _tmpIsWeek;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsWeek);
                        _tmpIsWeek = _tmp_1 != 0;
                        _result.setWeek(_tmpIsWeek);
                        final long _tmpPlanStartDate;
                        _tmpPlanStartDate = _cursor.getLong(_cursorIndexOfPlanStartDate);
                        _result.setPlanStartDate(_tmpPlanStartDate);
                        final long _tmpPlanEndDate;
                        _tmpPlanEndDate = _cursor.getLong(_cursorIndexOfPlanEndDate);
                        _result.setPlanEndDate(_tmpPlanEndDate);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Runs on both success and failure, closing the cursor and returning the query
                    // object to Room's pool.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, p0);
    }

    @Override
    public void deleteAll() {
        // Blocking call: the assertion fails when it is called from within a suspending Room
        // transaction.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        // endTransaction commits only if setTransactionSuccessful was reached; if the delete
        // throws, the delete rolls back.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

}
