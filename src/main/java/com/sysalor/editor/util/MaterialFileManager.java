/*
 * Static helpers the material code uses to page lists, build storage paths under the app's private
 * files directory, and check and read material files there.
 */
package com.sysalor.editor.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MaterialFileManager {
    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    public static final String TAG = "MaterialFileManager";

    public static SparseArray<String> materials;
    /**
     * Returns page number page, counted from 1, as a subList view of list. With 23 items and
     * pageSize 10, pages 1 and 2 give 0..10 and 10..20, page 3 gives the tail 20..23, and page 4
     * gives a new empty list. With 20 items, page 3 is empty. A pageSize of 0 throws
     * ArithmeticException from the remainder.
     */
    public static <T> List<T> fenye(List<T> list, int page, int pageSize) {
        int listSize = list.size();
        int pageNum;
        int remainder = listSize % pageSize;
        if (remainder > 0) {
            pageNum = listSize / pageSize + 1;
        } else {
            pageNum = listSize / pageSize;
        }

        int fromIndex = 0;
        int toIndex = 0;

        if (remainder == 0) {
            if (pageSize * page <= listSize) {
                fromIndex = (page - 1) * pageSize;
                toIndex = pageSize * page;
            } else {
                return new ArrayList<>();
            }

        } else {
            if (page == pageNum) {
                fromIndex = (page - 1) * pageSize;
                toIndex = listSize;
            } else {
                if (pageSize * page <= listSize) {
                    fromIndex = (page - 1) * pageSize;
                    toIndex = pageSize * page;
                } else {
                    return new ArrayList<>();
                }

            }
        }
        return list.subList(fromIndex, toIndex);
    }

    /**
     * Names longer than 10 characters are cut to their first 10, so "abcdefghijkl" and
     * "abcdefghijxy" share the folder "abcdefghij". The result is files/local/parentFolder/name/
     * with a trailing separator.
     */
    public static String getMaterialFolderPath(String materialFolderName, String parentFolder, Context context) {
        if (materialFolderName.length() > 10) {
            materialFolderName = materialFolderName.substring(0, 10);
        }

        Timber.tag(TAG).e("materialFolderName: %s", materialFolderName);

        return getLocalMaterialFolderPath(context, parentFolder) +
                File.separator +
                materialFolderName +
                File.separator;
    }


    /**
     * @return 本地素材目录
     */
    public static String getLocalMaterialFolderPath(Context context, String parentFolder) {
        String folder = new StringBuilder(context.getFilesDir().getAbsolutePath())
                .append(File.separator)
                .append("local")
                .toString();
        return folder + File.separator + parentFolder;
    }

    public static String getMaterialName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // "a/b/c.png" gives "c.png"; split drops trailing empty parts, so "a/b/" gives "b".
        String[] strings = path.split("/");
        return strings[strings.length - 1];
    }

    public static boolean isFileExist(String fileName) {
        if (MaterialFileManager.isBlank(fileName)) {
            return false;
        }

        File file = new File(fileName);
        // A directory at the path gives false.
        return file.exists() && file.isFile();
    }

    public static boolean isBlank(String str) {
        // Null and whitespace-only strings both count as blank.
        return ((str == null) || (str.trim().length() == 0));
    }

    public static <T> boolean isListNotNull(List<T> list) {
        return list != null && list.size() > 0;
    }


    /**
     * 按行读取文本文件，不是文件时返回 null
     *
     * @param filePathAndName 带有完整绝对路径的文件名
     * @param encoding        文本文件打开的编码方式
     * @return 返回文本文件的内容
     */
    public static StringBuilder readFile(String filePathAndName, String encoding) {
        //构造一个BufferedReader类来读取文件
        File file = new File(filePathAndName);

        StringBuilder sb = new StringBuilder("");

        if (!file.isFile()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            InputStreamReader isReader = new InputStreamReader(new FileInputStream(file), encoding);
            reader = new BufferedReader(isReader);
            String tempString = null;
            boolean firstLine = true;
            // Lines are joined with "\r\n" and nothing follows the last one, so a file holding
            // "a\nb\n" reads as "a\r\nb".
            while ((tempString = reader.readLine()) != null) {
                if (!firstLine) {
                    sb.append("\r\n");
                }
                sb.append(tempString);
                firstLine = false;
            }
        } catch (IOException e) {
            // Any IOException is rethrown unchecked with its cause attached; the finally block
            // still closes the reader.
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IOUtil.close(reader);
        }
        return sb;
    }
}
