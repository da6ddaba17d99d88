/*
 * Sends SDK log messages to Android's Log under one configurable tag, and does nothing unless
 * debug output has been switched on through setDebug. Each message is prefixed with the calling
 * thread and the caller's class, method, file and line. That prefix is found by reading a fixed
 * depth of the current stack trace, and isStackInfo can turn it off. Tag and flags are static and
 * shared by every caller.
 */
package com.obsavel.enjoystatisticssdk.tool;

import android.util.Log;

public class ToolLog {
    public static String TAG = "EnjoyStatistics";
    /**
     * Off by default, so every logging method is a no-op until setDebug(true) is called.
     */
    public static boolean isDebug = false;


    public static void setStackInfo(boolean stack){
    }
    public static void e(String l) {
        if (isDebug) {
            Log.e(TAG, getMethodLine() + " ：" +l);
        }
    }

    public static void d() {
        if (isDebug) {
            Log.d(TAG, getMethodLine());
        }
    }

    public static boolean getDebug(){
        return isDebug;
    }

    public static void i(String l) {
        if (isDebug) {
            Log.i(TAG, getMethodLine()+l);
        }
    }

    public static void w(String l) {
        if (isDebug) {
            Log.w(TAG, getMethodLine() +l);
        }
    }

    public static void d(String l) {
        if (isDebug) {
            Log.d(TAG, getMethodLine()+l);
        }
    }

    public static void e(String tag, String l) {
        if (isDebug) {
            Log.e(TAG, getMethodLine() + tag + " ：" + l);
        }
    }

    public static void i(String tag, String key, String value) {
        if (isDebug) {
            Log.i(TAG, getMethodLine() + " [" + tag + "] [" + key + "] " + value);
        }
    }

    public static void w(String tag, String l) {
        if (isDebug) {
            Log.w(TAG, getMethodLine() + tag + " ：" + l);
        }
    }

    public static void d(String tag, String l) {
        if (isDebug) {
            Log.d(TAG, getMethodLine() + tag + " ：" + l);
        }
    }

    public static void e(String tag, String key, String value) {
        if (isDebug) {
            Log.e(TAG, getMethodLine() + " [" + tag + "] [" + key + "] " + value);
        }
    }

    public static void d(String tag, String key, String value) {
        if (isDebug) {
            Log.d(TAG, getMethodLine() + " [" + tag + "] [" + key + "] " + value);
        }
    }

    public static void setDebug(boolean isDebug) {
        ToolLog.isDebug = isDebug;
    }

    public static void setTag(String tag) {
        ToolLog.TAG = tag;
    }


    /**
     * When false, getMethodLine returns an empty prefix and takes no stack trace.
     */
    public static boolean isStackInfo=true;
    public static String getMethodLine() {
        if(!isStackInfo){
            return "";
        }
        // Frame 4 is read on the assumption that getMethodLine is called directly from one of the
        // ToolLog logging methods, so that it lands on that method's caller. Calling it from any
        // other depth reports a different frame.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        StringBuilder builder = new StringBuilder();
        String threadName = Thread.currentThread().getName();
        String fileName = element.getFileName();
        String logClassName = getSimpleName(element.getClassName());
        String callMethod = element.getMethodName();
        long threadId = Thread.currentThread().getId();
        int line = element.getLineNumber();
        builder.append("thread：");
        builder.append(threadName);
        builder.append(" [");
        builder.append(threadId);
        builder.append("]  ");
        builder.append(logClassName);
        builder.append(".");
        builder.append(callMethod);
        builder.append(" (");
        builder.append(fileName);
        builder.append(":");
        builder.append(line);
        // Example result: "thread：main [1]  MainActivity.onCreate (MainActivity.java:42)  ".
        builder.append(")  ");
        return builder.toString();
    }

    /**
     * Keeps the text after the last dot, so "com.a.Foo" gives "Foo"; a name without a dot is
     * returned whole.
     */
    public static String getSimpleName(String className) {
        int lastPoint = className.lastIndexOf('.');
        return -1 < lastPoint ? className.substring(lastPoint + 1, className.length()) : className;
    }
}
