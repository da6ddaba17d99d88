/*
 * Holds an insert-or-replace adapter that writes one usage bean into the AppDataInfoBean table,
 * binding six long counters and times in column order.
 */
package app.source;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.AppUsageBean;

public final class AppDataInfoDaoImpl implements AppDataInfoDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<AppUsageBean> insertionAdapter;


    public AppDataInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AppUsageBean>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `AppDataInfoBean` (`in_time`,`number_of_entries`,`show_interstitial_count`,`show_native_count`,`show_banner_ad_count`,`show_free_trial_count`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppUsageBean value) {
                // Each field is bound to the placeholder at the same position: user_enter_time
                // goes to in_time, in_count to number_of_entries, and extra_count to
                // show_free_trial_count, so field order and column order must change together.
                stmt.bindLong(1, value.user_enter_time);
                stmt.bindLong(2, value.in_count);
                stmt.bindLong(3, value.insert_show_count);
                stmt.bindLong(4, value.native_show_count);
                stmt.bindLong(5, value.banner_ad_show_count);
                stmt.bindLong(6, value.extra_count);
            }
        };
    }

}
