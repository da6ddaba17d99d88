package app.googlepay.db.dao;

import androidx.room.RoomDatabase;

import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean;

import n.a0.n_2;

public final class VipInfoDaoImpl implements VipInfoDao {
    public final RoomDatabase database;

    public final n.a0.d<GooglePayVipInfoBean> insertAdapter;

    public final n.a0.c<GooglePayVipInfoBean> deleteAdapter;

    public VipInfoDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // With INSERT OR REPLACE, a row that clashes on a unique key replaces the existing row
        // instead of failing.
        this.insertAdapter = new n.a0.d<GooglePayVipInfoBean>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `GooglePayVipInfoBean` (`product_id`,`product_type`,`order_id`,`purchase_time`,`purchase_token`,`vip_status`,`has_show_account_hold_tips`,`notification_type`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(n.c0.a.f stmt, GooglePayVipInfoBean value) {
                // Bind positions 1 to 8 follow the column list in the insert query, so reordering
                // one means changing the other too. Null strings go through bindNull, so the
                // column stores NULL.
                if(value.getProductId() == null) {
                    ((n.c0.a.g.e) stmt).b.bindNull(1);
                } else {
                    final String _tmp;
                    _tmp = value.getProductId();
                    ((n.c0.a.g.e) stmt).b.bindString(1, _tmp);
                }
                final long _tmp_1;
                // Int fields are widened to long for bindLong, so no value is lost.
                _tmp_1 = value.getProductType();
                ((n.c0.a.g.e) stmt).b.bindLong(2, _tmp_1);
                if(value.getOrderId() == null) {
                    ((n.c0.a.g.e) stmt).b.bindNull(3);
                } else {
                    final String _tmp_2;
                    _tmp_2 = value.getOrderId();
                    ((n.c0.a.g.e) stmt).b.bindString(3, _tmp_2);
                }
                final long _tmp_3;
                _tmp_3 = value.getPurchaseTime();
                ((n.c0.a.g.e) stmt).b.bindLong(4, _tmp_3);
                if(value.getPurchaseToken() == null) {
                    ((n.c0.a.g.e) stmt).b.bindNull(5);
                } else {
                    final String _tmp_4;
                    _tmp_4 = value.getPurchaseToken();
                    ((n.c0.a.g.e) stmt).b.bindString(5, _tmp_4);
                }
                final long _tmp_5;
                _tmp_5 = value.getVipStatus();
                ((n.c0.a.g.e) stmt).b.bindLong(6, _tmp_5);
                final int _tmp_6;
                // Stored as 1 or 0; the queries read any nonzero value back as true.
                _tmp_6 = value.getHasShowAccountHoldTips() ? 1 : 0;
                ((n.c0.a.g.e) stmt).b.bindLong(7, _tmp_6);
                final long _tmp_7;
                _tmp_7 = value.getNotificationType();
                ((n.c0.a.g.e) stmt).b.bindLong(8, _tmp_7);
            }
        };
        // Deletes by product_id alone and ignores the bean's other fields. A null id binds NULL,
        // and in SQL "= NULL" matches no row.
        this.deleteAdapter = new n.a0.c<GooglePayVipInfoBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `GooglePayVipInfoBean` WHERE `product_id` = ?";
            }

            @Override
            public void bind(n.c0.a.f stmt, GooglePayVipInfoBean value) {
                if(value.getProductId() == null) {
                    ((n.c0.a.g.e) stmt).b.bindNull(1);
                } else {
                    final String _tmp;
                    _tmp = value.getProductId();
                    ((n.c0.a.g.e) stmt).b.bindString(1, _tmp);
                }
            }
        };
        new n_2(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM googlepayvipinfobean";
                return _query;
            }
        }
                ;
    }
}
