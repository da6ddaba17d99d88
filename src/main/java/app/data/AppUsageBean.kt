package app.data

/**
 * App usage of one day, a row of the AppDataInfoBean table. The fields carry the stored values
 * (column in brackets); the properties are the names the repository and view models use.
 */
class AppUsageBean {
    /** The day, as DateUtil.getTime(millis, "yyyy-MM-dd") gives it (in_time, the key). */
    @JvmField
    var user_enter_time = 0L

    /** App starts on that day (number_of_entries). */
    @JvmField
    var in_count = 0

    /** Interstitial ads shown (show_interstitial_count). */
    @JvmField
    var insert_show_count = 0

    /** Native ads shown (show_native_count). */
    @JvmField
    var native_show_count = 0

    /** Banner ads shown (show_banner_ad_count). */
    @JvmField
    var banner_ad_show_count = 0

    /** Free trial offers recorded (show_free_trial_count). */
    @JvmField
    var extra_count = 0

    var enterTime: Long
        get() = user_enter_time
        set(value) {
            user_enter_time = value
        }

    var inCount: Int
        get() = in_count
        set(value) {
            in_count = value
        }

    var insertShowCount: Int
        get() = insert_show_count
        set(value) {
            insert_show_count = value
        }

    var nativeAdShowCount: Int
        get() = native_show_count
        set(value) {
            native_show_count = value
        }

    var bannerAdShowCount: Int
        get() = banner_ad_show_count
        set(value) {
            banner_ad_show_count = value
        }

    var freeTrialShowCount: Int
        get() = extra_count
        set(value) {
            extra_count = value
        }

    var extraCount: Int
        get() = extra_count
        set(value) {
            extra_count = value
        }

    override fun toString(): String =
        "AppUsageBean(enterTime=$user_enter_time, inCount=$in_count, insertShowCount=$insert_show_count, " +
                "nativeAdShowCount=$native_show_count, bannerAdShowCount=$banner_ad_show_count, " +
                "extraCount=$extra_count)"
}
