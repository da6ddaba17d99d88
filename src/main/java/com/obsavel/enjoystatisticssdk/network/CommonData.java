/*
 * A singleton that holds the package name and the version name, which EnjoyStaInternal copies into
 * each event; both are empty strings until init runs.
 */
package com.obsavel.enjoystatisticssdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.obsavel.enjoystatisticssdk.tool.ToolLog;

/**
 * App facts sent with every event; filled once by init from the application context.
 */
public class CommonData {
    private static final CommonData INSTANCE = new CommonData();

    private String packageName = "";
    private String appVersion = "";

    public static CommonData getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        packageName = context.getPackageName();
        // A null versionName is stored as empty; if the lookup throws, packageName is already set,
        // while appVersion keeps its previous value.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            ToolLog.e(e.getMessage());
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
