/*
 * Runs a prepared Room query against the DAO's database and maps every row of the cursor into a
 * new GooglePayVipInfoBean, collecting them in cursor order. Column positions are resolved by name
 * once, and each row's eight columns are copied through the bean's setters. The list is returned
 * from inside the try, and the finally block still closes the cursor and releases the query
 * afterwards, including when mapping throws.
 */
package app.googlepay.db.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VipInfoListQuery implements Callable<List<GooglePayVipInfoBean>> {
    public final VipInfoDaoImpl dao;
    public final RoomSQLiteQuery query;

    public VipInfoListQuery(VipInfoDaoImpl daoImpl, RoomSQLiteQuery roomSqlQuery) {
        this.dao = daoImpl;
        this.query = roomSqlQuery;
    }

    public List<GooglePayVipInfoBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // A column missing from the result makes this throw before the list is built.
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
            final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "product_type");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
            final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
            final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
            final int _cursorIndexOfVipStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_status");
            final int _cursorIndexOfHasShowAccountHoldTips = CursorUtil.getColumnIndexOrThrow(_cursor, "has_show_account_hold_tips");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
            // Sized from getCount so a result of, say, 12 rows fills the list without regrowing;
            // an empty result gives an empty list, never null.
            final List<GooglePayVipInfoBean> _result = new ArrayList<GooglePayVipInfoBean>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits row 0 first and stops
            // after the last.
            while(_cursor.moveToNext()) {
                final GooglePayVipInfoBean _item;
                _item = new GooglePayVipInfoBean();
                final String _tmpProductId;
                // A NULL product_id comes back from getString as null and is stored as null.
                _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                _item.setProductId(_tmpProductId);
                final int _tmpProductType;
                _tmpProductType = _cursor.getInt(_cursorIndexOfProductType);
                _item.setProductType(_tmpProductType);
                final String _tmpOrderId;
                _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
                _item.setOrderId(_tmpOrderId);
                final long _tmpPurchaseTime;
                _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
                _item.setPurchaseTime(_tmpPurchaseTime);
                final String _tmpPurchaseToken;
                _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
                _item.setPurchaseToken(_tmpPurchaseToken);
                final int _tmpVipStatus;
                _tmpVipStatus = _cursor.getInt(_cursorIndexOfVipStatus);
                _item.setVipStatus(_tmpVipStatus);
                final boolean _tmpHasShowAccountHoldTips;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHasShowAccountHoldTips);
                // Stored as 0 or 1 by the insert adapter; any non-zero value maps to true.
                _tmpHasShowAccountHoldTips = _tmp != 0;
                _item.setHasShowAccountHoldTips(_tmpHasShowAccountHoldTips);
                final int _tmpNotificationType;
                _tmpNotificationType = _cursor.getInt(_cursorIndexOfNotificationType);
                _item.setNotificationType(_tmpNotificationType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            query.release();
        }
    }
}
