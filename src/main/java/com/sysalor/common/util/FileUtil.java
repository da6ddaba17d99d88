package com.sysalor.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sysalor.common.BaseContext;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Files and folders on disk and in the assets. Paths are plain file system paths; asset paths are
 * relative to the assets folder, or written as file:///android_asset/&lt;path&gt;.
 */
public class FileUtil {

    private static final String ASSET_URI_PREFIX = "file:///android_asset/";

    private static final String UTF_8 = "UTF-8";

    /** Whether shared external storage is mounted and writable. */
    public static boolean isSDExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether a file or folder exists at path; null or empty is false. */
    public static boolean isFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * Deletes the file, or the folder with everything in it, at path. True when nothing is left
     * there, including when nothing was there.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        deleteRecursively(file);
        return !file.exists();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** The last part of a path or url, without a query or fragment; e.g. "https://a/b/c.png?x=1" gives "c.png". */
    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar));
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /** The file name of path without its extension; e.g. "/fonts/Roboto.ttf" gives "Roboto". Null gives null. */
    public static String getFileName(String path) {
        String name = getName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The file named fileName in the folder dir; null when either is null. It need not exist. */
    public static File getFilePath(String dir, String fileName) {
        if (dir == null || fileName == null) {
            return null;
        }
        return new File(dir, fileName);
    }

    /** Size in bytes of the file at path; 0 when there is no such file. */
    public static long getFileSize(String path) {
        if (path == null || path.isEmpty()) {
            return 0L;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }

    /**
     * The file system path behind uri: the path of a file uri, or the data column MediaStore holds
     * for a content uri. Null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (context == null || !ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The image MIME subtype for a file extension, as in "image/&lt;subtype&gt;": jpg and jpeg give
     * jpeg; png, webp, gif, bmp, heic and heif give themselves; anything else gives jpeg.
     */
    public static String checkImageMineType(String extension) {
        String ext = extension == null ? "" : extension.trim().toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        switch (ext) {
            case "png":
            case "webp":
            case "gif":
            case "bmp":
            case "heic":
            case "heif":
                return ext;
            default:
                return "jpeg";
        }
    }

    /** Whether path names an asset, i.e. starts with file:///android_asset/. */
    public static boolean isAssetsFile(String path) {
        return path != null && path.startsWith(ASSET_URI_PREFIX);
    }

    /** The asset path inside the assets folder; e.g. "file:///android_asset/emoji/a.png" gives "emoji/a.png". */
    public static String getAssetsFileName(String path) {
        if (path == null) {
            return null;
        }
        return isAssetsFile(path) ? path.substring(ASSET_URI_PREFIX.length()) : path;
    }

    /** Every file named fileName in dir and the folders under it; empty when there is none. */
    public static List<File> searchFile(File dir, String fileName) {
        List<File> found = new ArrayList<>();
        collect(dir, fileName, found, false);
        return found;
    }

    /** The first file named fileName in dir or the folders under it, or null. */
    public static File searchFile1(File dir, String fileName) {
        List<File> found = new ArrayList<>();
        collect(dir, fileName, found, true);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(File dir, String fileName, List<File> found, boolean firstOnly) {
        if (dir == null || fileName == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Files of this folder are checked before going deeper.
        for (File child : children) {
            if (child.isFile() && fileName.equals(child.getName())) {
                found.add(child);
                if (firstOnly) {
                    return;
                }
            }
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, fileName, found, firstOnly);
                if (firstOnly && !found.isEmpty()) {
                    return;
                }
            }
        }
    }

    /** The text of the file at path read as UTF-8; empty when it cannot be read. */
    public static StringBuilder readFile(String path) {
        StringBuilder text = readFile(path, UTF_8);
        return text != null ? text : new StringBuilder();
    }

    /** The text of the file at path read in charsetName; null when it cannot be read. */
    public static StringBuilder readFile(String path, String charsetName) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            Charset charset = Charset.forName(charsetName);
            return readAll(new InputStreamReader(new FileInputStream(path), charset));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The text of the file at path read as UTF-8, or null when it cannot be read. */
    public static String readJsonFile(String path) {
        StringBuilder text = readFile(path, UTF_8);
        return text != null ? text.toString() : null;
    }

    /** The text of the asset at assetPath read as UTF-8; empty when it cannot be read. */
    public static StringBuilder readAssetsFile(String assetPath) {
        if (assetPath == null) {
            return new StringBuilder();
        }
        try {
            Context context = BaseContext.getInstance().getContext();
            InputStream in = context.getAssets().open(getAssetsFileName(assetPath));
            return readAll(new InputStreamReader(in, Charset.forName(UTF_8)));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return new StringBuilder();
        }
    }

    private static StringBuilder readAll(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader buffered = new BufferedReader(reader);
        try {
            char[] buffer = new char[8192];
            int count;
            while ((count = buffered.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        } finally {
            closeQuietly(buffered);
        }
        return text;
    }

    /** Writes content as UTF-8 to the file at path, replacing it and creating its folders. */
    public static boolean writeFile(String path, String content) {
        if (path == null || content == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), Charset.forName(UTF_8));
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /** Same as writeFile(path, json). */
    public static boolean writeJsonFile(String path, String json) {
        return writeFile(path, json);
    }

    /**
     * Copies everything from input to output and closes both. False when either is null or the
     * copy fails.
     */
    public static boolean writeFile(InputStream input, OutputStream output) {
        try {
            if (input == null || output == null) {
                return false;
            }
            copy(input, output);
            output.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /** Copies the file at srcPath to destPath, replacing it and creating its folders. */
    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null || !new File(srcPath).isFile()) {
            return false;
        }
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream input = null;
        try {
            input = new FileInputStream(srcPath);
            return writeFile(input, new FileOutputStream(dest));
        } catch (IOException e) {
            closeQuietly(input);
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the asset at assetPath into the folder destDir as fileName, creating the folder. */
    public static boolean copyAssetsFile(Context context, String assetPath, String destDir, String fileName) {
        if (context == null || assetPath == null || destDir == null || fileName == null) {
            return false;
        }
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream input = null;
        try {
            input = context.getAssets().open(getAssetsFileName(assetPath));
            return writeFile(input, new FileOutputStream(new File(dir, fileName)));
        } catch (IOException e) {
            closeQuietly(input);
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
