package app.source;

import androidx.room.RoomDatabase;

import app.data.AppUsageBean;

/**
 * Writes AppUsageBean values into the AppDataInfoBean table, replacing rows that conflict.
 */
public final class AppDataInfoDaoImpl implements Callback {
    public final RoomDatabase database;

    public final n.a0.d<AppUsageBean> insertionAdapter;


    public AppDataInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new n.a0.d<AppUsageBean>(database) {
            @Override
            public String createQuery() {
                // The field names differ from the column names. The bind order must match this
                // list: user_enter_time to in_time, through to extra_count into
                // show_free_trial_count.
                return "INSERT OR REPLACE INTO `AppDataInfoBean` (`in_time`,`number_of_entries`,`show_interstitial_count`,`show_native_count`,`show_banner_ad_count`,`show_free_trial_count`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(n.c0.a.f stmt, AppUsageBean value) {
                n.c0.a.g.e program = (n.c0.a.g.e) stmt;
                program.b.bindLong(1, value.user_enter_time);
                program.b.bindLong(2, value.in_count);
                program.b.bindLong(3, value.insert_show_count);
                program.b.bindLong(4, value.native_show_count);
                program.b.bindLong(5, value.banner_ad_show_count);
                program.b.bindLong(6, value.extra_count);
            }
        };
    }

}
