// Stand-in for MMKV (com.tencent.mmkv): a plain-Java key-value store kept in memory and written to one file per ID under the root dir.
package com.tencent.mmkv;

import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each instance holds its values in a map and rewrites its file (rootDir/mmapID) after every
 * change, so values survive a new process that opens the same ID under the same root dir.
 * No native library is needed, so the LibLoader given to initialize is never called.
 */
public class MMKV {

    /** Loads the native libraries in the real library; not needed by this plain-Java store. */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    /**
     * These tags belong to this class's own file format, which differs from MMKV's, so a file
     * written by the real library under the same ID is not read correctly.
     */
    private static final byte T_STRING = 1, T_INT = 2, T_LONG = 3, T_BOOL = 4, T_FLOAT = 5, T_SET = 6;

    private static String rootDir;
    private static final Map<String, MMKV> INSTANCES = new HashMap<>();

    private final String mmapID;
    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private MMKV(String mmapID, File file) {
        this.mmapID = mmapID;
        this.file = file;
        load();
    }

    /**
     * Unlike MMKV, the log level is ignored here as well as the loader.
     */
    public static String initialize(String rootDir, LibLoader loader, MMKVLogLevel logLevel) {
        File dir = new File(rootDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create MMKV root dir " + rootDir);
        }
        synchronized (INSTANCES) {
            MMKV.rootDir = rootDir;
        }
        return rootDir;
    }

    public static String getRootDir() {
        synchronized (INSTANCES) {
            return rootDir;
        }
    }

    /**
     * Unlike MMKV, mode is ignored and there is no cross-process sync. Each process reads the file
     * only when it first opens the ID, so another process's later writes are not seen.
     */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        synchronized (INSTANCES) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            File file = new File(rootDir, mmapID);
            String key = file.getAbsolutePath();
            MMKV kv = INSTANCES.get(key);
            if (kv == null) {
                kv = new MMKV(mmapID, file);
                INSTANCES.put(key, kv);
            }
            return kv;
        }
    }

    public String mmapID() {
        return mmapID;
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public synchronized long decodeLong(String key, long defaultValue) {
        Object v = values.get(key);
        return (v instanceof Long || v instanceof Integer) ? ((Number) v).longValue() : defaultValue;
    }

    public synchronized long count() {
        return values.size();
    }

    /** Size in bytes of the backing file. */
    public synchronized long totalSize() {
        return file.length();
    }

    /** Copies every entry of the preferences (String, Integer, Long, Boolean, Float, Set of String); returns how many. */
    @SuppressWarnings("unchecked")
    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        if (all == null || all.isEmpty()) {
            return 0;
        }
        synchronized (this) {
            for (Map.Entry<String, ?> e : all.entrySet()) {
                Object v = e.getValue();
                if (e.getKey() == null || v == null) {
                    continue;
                }
                if (v instanceof Set) {
                    values.put(e.getKey(), new HashSet<>((Set<String>) v));
                } else if (v instanceof String || v instanceof Integer || v instanceof Long
                        || v instanceof Boolean || v instanceof Float) {
                    values.put(e.getKey(), v);
                }
            }
            save();
        }
        return all.size();
    }

    private synchronized boolean put(String key, Object value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return save();
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeInt(values.size());
            for (Map.Entry<String, Object> e : values.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof String) {
                    out.writeByte(T_STRING);
                    writeString(out, (String) v);
                } else if (v instanceof Integer) {
                    out.writeByte(T_INT);
                    out.writeInt((Integer) v);
                } else if (v instanceof Long) {
                    out.writeByte(T_LONG);
                    out.writeLong((Long) v);
                } else if (v instanceof Boolean) {
                    out.writeByte(T_BOOL);
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof Float) {
                    out.writeByte(T_FLOAT);
                    out.writeFloat((Float) v);
                } else {
                    @SuppressWarnings("unchecked")
                    Set<String> set = (Set<String>) v;
                    out.writeByte(T_SET);
                    out.writeInt(set.size());
                    for (String s : set) {
                        writeString(out, s);
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String key = in.readUTF();
                byte type = in.readByte();
                Object v;
                switch (type) {
                    case T_STRING: v = readString(in); break;
                    case T_INT: v = in.readInt(); break;
                    case T_LONG: v = in.readLong(); break;
                    case T_BOOL: v = in.readBoolean(); break;
                    case T_FLOAT: v = in.readFloat(); break;
                    case T_SET: {
                        int size = in.readInt();
                        Set<String> set = new HashSet<>();
                        for (int j = 0; j < size; j++) {
                            set.add(readString(in));
                        }
                        v = set;
                        break;
                    }
                    default: throw new IOException("bad type " + type);
                }
                values.put(key, v);
            }
        } catch (IOException e) {
            // A damaged file leaves whatever was read before the damage.
        }
    }

    // Strings go as length + UTF-8 bytes, since writeUTF is limited to 64 KB.
    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }
}
