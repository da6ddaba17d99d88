/*
 * Holds the Room database and two statement adapters for the GooglePayVipInfoBean table; the task
 * and query callables in this package reach them through its public fields. The insert adapter
 * writes all eight columns and replaces a row that clashes on a key, while the delete adapter
 * removes rows matching a product_id. Each bind call fills a 1-based placeholder, so the bind
 * order must track the column order in its SQL.
 */
package app.googlepay.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean;

public final class VipInfoDaoImpl implements VipInfoDao {
    /**
     * Public so the callables in this package can open transactions and cursors on it directly.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<GooglePayVipInfoBean> insertAdapter;

    public final EntityDeletionOrUpdateAdapter<GooglePayVipInfoBean> deleteAdapter;

    public VipInfoDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<GooglePayVipInfoBean>(__db) {
            @Override
            public String createQuery() {
                // Placeholders follow the column list: vip_status is sixth, so bind writes it at
                // index 6.
                return "INSERT OR REPLACE INTO `GooglePayVipInfoBean` (`product_id`,`product_type`,`order_id`,`purchase_time`,`purchase_token`,`vip_status`,`has_show_account_hold_tips`,`notification_type`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GooglePayVipInfoBean value) {
                // A null string is bound with bindNull so the column stores SQL NULL.
                if(value.getProductId() == null) {
                    stmt.bindNull(1);
                } else {
                    final String _tmp;
                    _tmp = value.getProductId();
                    stmt.bindString(1, _tmp);
                }
                final long _tmp_1;
                _tmp_1 = value.getProductType();
                stmt.bindLong(2, _tmp_1);
                if(value.getOrderId() == null) {
                    stmt.bindNull(3);
                } else {
                    final String _tmp_2;
                    _tmp_2 = value.getOrderId();
                    stmt.bindString(3, _tmp_2);
                }
                final long _tmp_3;
                _tmp_3 = value.getPurchaseTime();
                stmt.bindLong(4, _tmp_3);
                if(value.getPurchaseToken() == null) {
                    stmt.bindNull(5);
                } else {
                    final String _tmp_4;
                    _tmp_4 = value.getPurchaseToken();
                    stmt.bindString(5, _tmp_4);
                }
                final long _tmp_5;
                _tmp_5 = value.getVipStatus();
                stmt.bindLong(6, _tmp_5);
                final int _tmp_6;
                // SQLite has no boolean type, so the flag is stored as 1 or 0; the queries read
                // any non-zero value back as true.
                _tmp_6 = value.getHasShowAccountHoldTips() ? 1 : 0;
                stmt.bindLong(7, _tmp_6);
                final long _tmp_7;
                _tmp_7 = value.getNotificationType();
                stmt.bindLong(8, _tmp_7);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<GooglePayVipInfoBean>(__db) {
            @Override
            public String createQuery() {
                // Only product_id is bound, so the bean's other fields play no part in choosing
                // the deleted row.
                return "DELETE FROM `GooglePayVipInfoBean` WHERE `product_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GooglePayVipInfoBean value) {
                if(value.getProductId() == null) {
                    stmt.bindNull(1);
                } else {
                    final String _tmp;
                    _tmp = value.getProductId();
                    stmt.bindString(1, _tmp);
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM googlepayvipinfobean";
                return _query;
            }
        }
                ;
    }
}
