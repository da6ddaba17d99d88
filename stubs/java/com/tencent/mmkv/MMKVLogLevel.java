// Stand-in for MMKV (com.tencent.mmkv): log level passed to MMKV.initialize; only the level callers use.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug
}
