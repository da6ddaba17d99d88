package app.source;

import android.database.Cursor;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.room.RoomDatabase;

import com.prirara.retouch.db.bean.FreePlanInfoBean;

import java.util.concurrent.Callable;

/**
 * Data access for the free plan table: insert or replace, delete every row, and read the first
 * row.
 */
public final class FreePlanInfoDaoImpl implements Observer {
    public final RoomDatabase database;

    public final n.a0.d<FreePlanInfoBean> insertionAdapter;

    public final n.a0.n_2 deleteAllStatement;

    public FreePlanInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new n.a0.d<FreePlanInfoBean>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds an id of 0 as NULL instead of 0, so a bean with the default
                // id does not conflict on id 0. Any other id replaces the row that has that id.
                return "INSERT OR REPLACE INTO `FreePlanInfoBean` (`id`,`free_count`,`excitation_number`,`excitation_has_notify_users`,`use_count`,`is_week`,`plan_start_date`,`plan_end_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(n.c0.a.f stmt, FreePlanInfoBean value) {
                n.c0.a.g.e program = (n.c0.a.g.e) stmt;
                program.b.bindLong(1, value.getId());
                program.b.bindLong(2, value.getFreeCount());
                program.b.bindLong(3, value.getExcitationNumber());
                // Booleans are stored as 1 or 0. On reading, any nonzero value is true.
                final int tmp = value.getExcitationHasNotifyUsers() ? 1 : 0;
                program.b.bindLong(4, tmp);
                program.b.bindLong(5, value.getUseCount());
                final int tmp_1 = value.isWeek() ? 1 : 0;
                program.b.bindLong(6, tmp_1);
                // Both plan dates are bound and read as long. An int read would truncate them.
                program.b.bindLong(7, value.getPlanStartDate());
                program.b.bindLong(8, value.getPlanEndDate());
            }
        };
        this.deleteAllStatement = new n.a0.n_2(database) {
            @Override
            public String createQuery() {
                // Removes every row, because there is no WHERE clause.
                final String _query = "DELETE FROM freeplaninfobean";
                return _query;
            }
        };
    }

    @Override
    public Object insert(FreePlanInfoBean freePlanInfoBean,
            t.p.c<? super t.m_2> p1) {
        // The insert runs through FreePlanInfoInsertCallable, which opens its own transaction
        // around it.
        return n.a0.a.a(database, true, new FreePlanInfoInsertCallable(this, freePlanInfoBean), p1);
    }

    @Override
    public Object getFreePlanInfo(
            t.p.c<? super FreePlanInfoBean> p0) {
        // There is no ORDER BY or LIMIT. Only the first row returned is read, so with several rows
        // the database decides which one wins.
        final String _sql = "select * from freeplaninfobean";
        // The query has zero bind arguments.
        final n.a0.k _statement = n.a0.k.e(_sql, 0);
        return n.a0.a.a(database, false, new Callable<FreePlanInfoBean>() {
            @Override
            public FreePlanInfoBean call() throws Exception {
                final Cursor _cursor = n.a0.r.b.b(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = MediaSessionCompat.T(_cursor, "id");
                    final int _cursorIndexOfFreeCount = MediaSessionCompat.T(_cursor, "free_count");
                    final int _cursorIndexOfExcitationNumber = MediaSessionCompat.T(_cursor, "excitation_number");
                    final int _cursorIndexOfExcitationHasNotifyUsers = MediaSessionCompat.T(_cursor, "excitation_has_notify_users");
                    final int _cursorIndexOfUseCount = MediaSessionCompat.T(_cursor, "use_count");
                    final int _cursorIndexOfIsWeek = MediaSessionCompat.T(_cursor, "is_week");
                    final int _cursorIndexOfPlanStartDate = MediaSessionCompat.T(_cursor, "plan_start_date");
                    final int _cursorIndexOfPlanEndDate = MediaSessionCompat.T(_cursor, "plan_end_date");
                    final FreePlanInfoBean _result;
                    // An empty table gives null, not a default bean.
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
                    _cursor.close();
                    _statement.release();
                }
            }
        }, p0);
    }

}
