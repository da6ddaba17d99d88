/*
 * Keeps the SDK's persistent key-value state (device ids, app duration, pending event data, upload
 * flags) in one MMKV store. init must run first. It names the store after the server version,
 * loads MMKV's native library through ReLinker, opens the store and imports a same-named
 * SharedPreferences file into it. If loading fails, currentMMkv stays null and every accessor
 * falls back to a no-op or a default value: an empty string, 0, an empty list or false.
 */
package com.obsavel.enjoystatisticssdk.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

import java.util.ArrayList;
import java.util.List;

public class ToolPreference {
    public static String fileName = "";
    public static int processMode = 1;
    public static final String FILE_NAME = "enjoy_statistics";

    /**
     * Null until init succeeds; each accessor checks it before use.
     */
    public static MMKV currentMMkv;

    public static void init(Context context, int serverVersion) {
        // For serverVersion 3 the store id becomes "enjoy_statistics3", so each server version
        // gets its own data.
        fileName = FILE_NAME + serverVersion;
        try {
            MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", new MMKV.LibLoader() {
                @Override
                public void loadLibrary(String libName) {
                    ToolLog.d("重新加载库：" + libName);
                    ReLinker.loadLibrary(context, libName);
                }
            }, MMKVLogLevel.LevelDebug);
        } catch (Throwable e) {
            ToolLog.d("mmkv相关库加载失败：" + fileName);
            return;
        }
        currentMMkv = MMKV.mmkvWithID(fileName, processMode);
        ToolLog.d("mmkv初始化完成：" + MMKV.getRootDir());
        importToMMKV(context, Context.MODE_PRIVATE, true);
    }

    /**
     * The parameter processMode shadows the field and is the SharedPreferences mode; init passes
     * MODE_PRIVATE. The SharedPreferences file that is read has the same name as the MMKV id. The
     * import is skipped when the "imported_data_" flag for that id is already true.
     */
    public static void importToMMKV(Context context, int processMode, boolean autoClear) {
        if (null == currentMMkv) {
            return;
        }
        String mmkvId = currentMMkv.mmapID();
        if (currentMMkv.decodeBool("imported_data_" + mmkvId, false)) {
            ToolLog.d("sp中的数据已经导入过了");
            return;
        }
        SharedPreferences sharedPreferences = null;
        sharedPreferences = context.getSharedPreferences(mmkvId, processMode);
        if (sharedPreferences == null) {
            return;
        }
        currentMMkv.importFromSharedPreferences(sharedPreferences);
        ToolLog.d("导入后的键值对条数：" + currentMMkv.count() + "  占用空间大小：" + currentMMkv.totalSize());
        if (autoClear) {
            ToolLog.d("清理sp中的数据");
            // commit writes synchronously, so the cleared file is on disk before this method
            // returns.
            sharedPreferences.edit().clear().commit();
        }
    }

    /**
     * Stores a device id under a key per app name; ToolUuid passes the server version as that
     * name.
     */
    public static void setDifUuid(String appName, String uuid) {
        if (currentMMkv == null) {
            return;
        }
        currentMMkv.encode("device_uuid_" + appName, uuid);
    }

    public static String getDifUuid(String appName) {
        if (currentMMkv == null) {
            return "";
        }
        return currentMMkv.decodeString("device_uuid_" + appName, "");
    }

    public static void setUuid(String uuid) {
        if (currentMMkv == null) {
            return;
        }
        currentMMkv.encode("device_uuid", uuid);
    }

    public static String getUuid() {
        if (currentMMkv == null) {
            return "";
        }
        return currentMMkv.decodeString("device_uuid", "");
    }

    public static void updateAppDuration(long appDuration) {
        if (currentMMkv == null) {
            return;
        }
        currentMMkv.encode("app_duration", appDuration);
    }

    public static long getAppDuration() {
        if (currentMMkv == null) {
            return 0;
        }
        return currentMMkv.decodeLong("app_duration", 0);
    }

    /**
     * 获取事件键值对数据
     */
    public static List<EnjoyStaInternal.EventData> getEventDatas() {
        if (currentMMkv == null) {
            return new ArrayList<>();
        }
        String eventDataString = currentMMkv.decodeString("event_datas", "");
        return ToolGson.toList(eventDataString, EnjoyStaInternal.EventData.class);
    }

    public static void setEventDatas(List<EnjoyStaInternal.EventData> eventDatas) {
        if (currentMMkv == null) {
            return;
        }
        String eventDataString = ToolGson.toJson(eventDatas);
        currentMMkv.encode("event_datas", eventDataString);
    }

    public static void removeEventDatas() {
        if (currentMMkv == null) {
            return;
        }
        // Writes an empty string rather than deleting the key, and getEventDatas reads that back
        // as an empty list.
        currentMMkv.encode("event_datas", "");
    }

    public static void setGpHistoryUploaded(String fieldName) {
        if (currentMMkv == null) {
            return;
        }
        currentMMkv.encode("gp_history_upload_" + fieldName, true);
    }

    public static boolean isGpHistoryUpload(String fieldName) {
        if (currentMMkv == null) {
            return false;
        }
        return currentMMkv.decodeBool("gp_history_upload_" + fieldName, false);
    }
}
