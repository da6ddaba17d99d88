/*
 * Maps the first row of a prepared query over the free plan columns to a bean, or gives null when
 * the cursor has no rows. Columns are found by name, booleans come back from integers compared
 * against zero, and the two plan dates are read as longs. The cursor is closed after each call,
 * but the query goes back to Room's pool only when this object is finalized.
 */
package app.source;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.prirara.retouch.db.bean.FreePlanInfoBean;

import java.util.concurrent.Callable;

public class FreePlanInfoQueryCallable implements Callable {
    public final FreePlanInfoDaoImpl dao;
    /**
     * Owned by this callable until finalize releases it; call itself never releases it.
     */
    public final RoomSQLiteQuery statement;

    public FreePlanInfoQueryCallable(FreePlanInfoDaoImpl dao,
            RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Object call() throws Exception {
        final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            // getColumnIndexOrThrow fails at once if the query leaves out any of these eight
            // columns.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFreeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "free_count");
            final int _cursorIndexOfExcitationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "excitation_number");
            final int _cursorIndexOfExcitationHasNotifyUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "excitation_has_notify_users");
            final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
            final int _cursorIndexOfIsWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "is_week");
            final int _cursorIndexOfPlanStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_start_date");
            final int _cursorIndexOfPlanEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_end_date");
            final FreePlanInfoBean _result;
            // moveToFirst is false on an empty result, and that is the only path that returns
            // null; rows after the first are never read.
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
                // Any nonzero stored value reads as true: 1 or 2 both give true, and 0 gives
                // false.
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
            // Closed on every exit, including when a column lookup throws.
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Runs when the garbage collector finalizes this object, not at a fixed point after call.
        statement.release();
    }
}
