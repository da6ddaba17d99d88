package com.sysalor.common.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import java.util.Locale

/** Facts about the app, the device and the language the user chose. */
object AppUtil {

    @JvmStatic
    fun getAppVersionCode(context: Context): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /** Whether this is a debuggable build (the initialisers turn logging on for it). */
    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    @JvmStatic
    fun getAppName(context: Context?): String =
        context?.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: ""

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    /** Whether this app's process is the one in front. */
    @JvmStatic
    fun isRunningForeground(context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses.orEmpty()
            .any { it.pid == Process.myPid() && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }

    @JvmStatic
    fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** The pre-install batch the build was made for, from the manifest's FACTORY_BATCH_ID meta-data; "" when none. */
    @JvmStatic
    fun getFactoryBatchId(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("FACTORY_BATCH_ID") ?: ""

    /** The device's language and country joined by an underscore, e.g. en_US. */
    @JvmStatic
    fun getLanguageCountryUnderline(context: Context): String {
        val locale = deviceLocale(context)
        return if (TextUtils.isEmpty(locale.country)) locale.language else locale.language + "_" + locale.country
    }

    /** The language of the code the user chose (the device's when none is saved), e.g. en. */
    @JvmStatic
    fun getSetLanguageCode(context: Context): String = setLanguageParts(context)[0]

    /** The country of the code the user chose, or the device's country when the code names none. */
    @JvmStatic
    fun getSetLanguageCountry(context: Context): String =
        setLanguageParts(context).getOrNull(1) ?: deviceLocale(context).country

    @JvmStatic
    fun languageIsCN(context: Context): Boolean = getSetLanguageCode(context) == "zh"

    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language

    @JvmStatic
    fun getCountryCode(context: Context): String = deviceLocale(context).country

    @JvmStatic
    fun getOSModel(): String = Build.MODEL

    @JvmStatic
    fun getOSBrand(): String = Build.BRAND

    @JvmStatic
    fun getOSVersion(): String = Build.VERSION.RELEASE

    @JvmStatic
    fun getOSRelease(): String = Build.VERSION.RELEASE

    /** Whether the current language is written right to left. */
    @JvmStatic
    fun isRtl(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    val isRtl: Boolean
        @JvmName("isRtlValue") get() = isRtl()

    private fun deviceLocale(context: Context): Locale = context.resources.configuration.locales[0]

    private fun setLanguageParts(context: Context): List<String> =
        LanguageSPUtil.getLanguageCode(context, getLanguageCountryUnderline(context)).split('-', '_')
}
