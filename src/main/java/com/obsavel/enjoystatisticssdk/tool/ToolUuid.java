/*
 * Finds, creates and persists a device id for the current server version. It keeps copies in
 * ToolPreference's MMKV store and in a text file on external storage, so the id can be recovered
 * when one copy is lost. getUuid looks up the id, repairs whichever copy is missing and can
 * generate a new one; setUuid writes the MMKV key and, when permitted, the file. The file sits at
 * <base>/.videoshowsta/<package>/<serverVersion>_data_id.txt. The base is the app's external files
 * directory on Android 10 and later, with the external storage root as fallback.
 */
package com.obsavel.enjoystatisticssdk.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.enjoystatisticssdk.network.CommonData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class ToolUuid {
    /**
     * Relative folder name placed before the package name; the storage base path is added
     * separately.
     */
    public static final String commonFolder = getBasePath();
    public static final String fileName = "_data_id.txt";

    /**
     * An empty ANDROID_ID, or the one fixed value checked below, gets a random UUID that differs
     * on each call. Any other ANDROID_ID gets a name-based UUID built from its bytes, which stays
     * the same for the same ANDROID_ID. If reading the setting throws, the empty string is
     * returned.
     */
    public static String createUuid(Context context) {
        String m_szAndroidID = "";
        String id = "";
        try {
            m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (TextUtils.isEmpty(m_szAndroidID) || "9774d56d682e549c".equals(m_szAndroidID)) {
                id = UUID.randomUUID().toString();
                return id;
            }
            UUID deviceUuid = UUID.nameUUIDFromBytes(m_szAndroidID.getBytes());
            id = deviceUuid.toString();
        } catch (Exception e) {
            ToolLog.e(e.getMessage());
        }
        return id;
    }

    /**
     * Lookup order is the per-version MMKV key, then the shared "device_uuid" key, then the file.
     * An id found only in the file is copied into the per-version key. An id found in MMKV is
     * written out through setUuid when the file is missing. A newly created id is returned but not
     * stored here, so the caller has to pass it to setUuid to keep it.
     */
    public static String getUuid(Context context, boolean generationWhenNUll) {
        String result = "";
        String appName = String.valueOf(EnjoyStaInternal.getInstance().getServerVersion());
        result = ToolPreference.getDifUuid(appName);
        if (TextUtils.isEmpty(result)) {
            result = ToolPreference.getUuid();
        }
        if (TextUtils.isEmpty(result)) {
            final String path = getBasePath() + CommonData.getInstance().getPackageName() + "/" + appName + fileName;
            result = readFromSD(context, path);
            if (!TextUtils.isEmpty(result)) {
                ToolPreference.setDifUuid(appName, result);
            }
        } else {
            if (!checkFileExist(context)) {
                setUuid(context, result);
            }
        }
        if (generationWhenNUll && TextUtils.isEmpty(result)) {
            result = createUuid(context);
        }
        return result;
    }

    public static String setUuid(Context context, String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }
        String appName = String.valueOf(EnjoyStaInternal.getInstance().getServerVersion());
        ToolPreference.setDifUuid(appName, uuid);
        // Example: package "com.x.app" and server version 3 give folder ".videoshowsta/com.x.app"
        // and file "3_data_id.txt" under the base path.
        writeToSD(context, uuid, commonFolder + CommonData.getInstance().getPackageName(), appName + fileName);
        return uuid;
    }

    /**
     * Creates any missing folders and the file, then overwrites the file's contents with info in
     * UTF-8. Returns true only when the write and the first close succeed. Returns false when the
     * permission is missing, the file could not be created or an I/O error occurs.
     */
    public static boolean writeToSD(Context context, String info, String filePath, String fileName) {
        if (!checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        String sdPath = getBasePath(context);
        File nf = new File(sdPath + File.separator + filePath);
        if (!nf.exists()) {
            nf.mkdirs();
        }
        File createFile = new File(nf.getAbsolutePath() + File.separator + fileName);
        if (!createFile.exists()) {
            try {
                createFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (createFile.exists()) {
            OutputStreamWriter ow = null;
            try {
                ow = new OutputStreamWriter(new FileOutputStream(createFile), "utf-8");
                ow.write(info);
                ow.flush();
                ow.close();
                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (ow != null) {
                    try {
                        ow.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * fn is relative to the storage base. On Android 10 and later the app's external files
     * directory is tried first, and the external storage root is tried whenever that gives
     * nothing.
     */
    public static String readFromSD(Context context, String fn) {
        if (!checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "";
        }
        String result = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//android10以上
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                String sdPath = file.getAbsolutePath();
                result = readFile(sdPath, fn);
            }
        }
        if (TextUtils.isEmpty(result)) {
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            result = readFile(sdPath, fn);
        }
        return result;
    }

    public static String readFile(String path, String fileName) {
        String readString = "";
        try {
            File file = new File(path + File.separator + fileName);
            ToolLog.d("file path:" + file.getPath());
            if (!file.exists()) {
                return readString;
            }
            FileInputStream inputStream = new FileInputStream(file);
            try {
                // Reads the whole file in one call, with a buffer sized by available(); a missing
                // file or any exception yields the empty string.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                readString = new String(buffer, "UTF-8");
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readString;
    }

    /**
     * A null context always fails; on Android 10 and later the permission is not checked and the
     * result is true.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (context == null) {
            return result;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//android10以上不需要权限了
            result = true;
        } else if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }

        return result;
    }

    /**
     * Builds the same path that setUuid writes to, so a false result makes getUuid rewrite the
     * file.
     */
    public static boolean checkFileExist(Context context) {
        if (!checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        } else {
            String appName = String.valueOf(EnjoyStaInternal.getInstance().getServerVersion());
            final String packageName = CommonData.getInstance().getPackageName();
            String path = getBasePath(context) + File.separator + commonFolder + packageName + "/" + appName + fileName;
            File file = new File(path);
            return file.exists();
        }
    }

    public static String getBasePath(Context context){
        String basePath ="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//android10以上
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                basePath = file.getAbsolutePath();
            }
        }
        if(TextUtils.isEmpty(basePath)){
            File file = Environment.getExternalStorageDirectory();
            basePath =file.getAbsolutePath();
        }
        return basePath;
    }

    public static String getBasePath() {
        return ".videoshowsta/";
    }

    /**
     * "com.x.app" gives "app"; a name without a dot, such as "app", gives ".app"; an empty or null
     * name gives "".
     */
    public static String getShortPackageName(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return "";
        }
        final int lastIndexOf = appName.lastIndexOf(".");
        if (lastIndexOf != -1) {
            return appName.substring(lastIndexOf + 1);
        }
        return "." + appName;
    }
}
