/*
 * Sealed type naming where a typeface comes from: a file-system path or an asset path.
 */
package com.sysalor.common.bean

sealed class TypefaceSealed {
    class FileTypeface(var filePath: String) : TypefaceSealed()
    class AssetsTypeface(var assetsPath: String) : TypefaceSealed()
}
