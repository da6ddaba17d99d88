/*
 * Executes the held Room query on the DAO's database and turns the first row, if any, into a
 * GooglePayVipInfoBean, returning null for an empty result. Columns are located by name and copied
 * one by one through the bean's setters. Unlike the other query callables in this package, call
 * closes only the cursor it opens and leaves the query itself untouched.
 */
package app.googlepay.db.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean;

import java.util.concurrent.Callable;

@SuppressWarnings("Convert2Lambda")
public class VipInfoSingleQueryFinalizing implements Callable<GooglePayVipInfoBean> {
    public final VipInfoDaoImpl dao;
    public final RoomSQLiteQuery query;

    public VipInfoSingleQueryFinalizing(VipInfoDaoImpl daoImpl, RoomSQLiteQuery roomSqlQuery) {
        this.dao = daoImpl;
        this.query = roomSqlQuery;
    }

    public GooglePayVipInfoBean call() throws Exception {
        GooglePayVipInfoBean _result = null;
        // Each call opens a fresh cursor on the same query object, without copying it into memory.
        final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // A column absent from the result throws here, and the finally block still closes the
            // cursor.
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
            final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "product_type");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
            final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
            final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
            final int _cursorIndexOfVipStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_status");
            final int _cursorIndexOfHasShowAccountHoldTips = CursorUtil.getColumnIndexOrThrow(_cursor, "has_show_account_hold_tips");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
            // Only the first row is read; an empty cursor leaves _result null and that null is
            // returned.
            if (_cursor.moveToFirst()) {
                _result = new GooglePayVipInfoBean();
                final String _tmpProductId;
                _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                _result.setProductId(_tmpProductId);
                final int _tmpProductType;
                _tmpProductType = _cursor.getInt(_cursorIndexOfProductType);
                _result.setProductType(_tmpProductType);
                final String _tmpOrderId;
                _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
                _result.setOrderId(_tmpOrderId);
                final long _tmpPurchaseTime;
                _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
                _result.setPurchaseTime(_tmpPurchaseTime);
                final String _tmpPurchaseToken;
                _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
                _result.setPurchaseToken(_tmpPurchaseToken);
                final int _tmpVipStatus;
                _tmpVipStatus = _cursor.getInt(_cursorIndexOfVipStatus);
                _result.setVipStatus(_tmpVipStatus);
                final boolean _tmpHasShowAccountHoldTips;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHasShowAccountHoldTips);
                // The flag column holds 1 or 0 from the insert adapter; any non-zero value gives
                // true.
                _tmpHasShowAccountHoldTips = _tmp != 0;
                _result.setHasShowAccountHoldTips(_tmpHasShowAccountHoldTips);
                final int _tmpNotificationType;
                _tmpNotificationType = _cursor.getInt(_cursorIndexOfNotificationType);
                _result.setNotificationType(_tmpNotificationType);
            }
        } finally {
            // Closing each cursor here matters because repeated calls would otherwise leave one
            // open cursor per call.
            _cursor.close();
        }
        return _result;
    }

    // the query is kept for repeated calls and released only when this callable is collected
    @Override
    public void finalize() {
        // finalize runs on the garbage collector's schedule, so the query stays held for as long
        // as this object is reachable.
        query.release();
    }
}
