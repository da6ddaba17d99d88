/*
 * Walks the font's table directory to the 'name' table, then scans its records for name ids 4 and
 * 1, preferring English entries. parse clears fontName before reading, so a failed parse never
 * leaves a previous file's name behind.
 */
package com.sysalor.material.util

import java.io.File
import java.io.RandomAccessFile
import java.nio.charset.Charset

/**
 * Reads the font name from the 'name' table of a TrueType/OpenType font file.
 */
class TTFParser {
    /**
     * The full font name (name id 4), else the family name (name id 1); null until a file parses.
     */
    var fontName: String? = null
        private set

    /**
     * Parses [path]; a missing or unreadable file leaves [fontName] null.
     */
    fun parse(path: String?) {
        fontName = null
        if (path.isNullOrEmpty() || !File(path).isFile) return
        try {
            RandomAccessFile(path, "r").use { fontName = readName(it) }
        } catch (e: Exception) {
            fontName = null
        }
    }

    private fun readName(file: RandomAccessFile): String? {
        // Skips the 4-byte version to read numTables; the 6 bytes after it are searchRange,
        // entrySelector and rangeShift.
        file.seek(4)
        val numTables = file.readUnsignedShort()
        file.skipBytes(6)
        var nameOffset = -1L
        for (i in 0 until numTables) {
            val tag = ByteArray(4).also { file.readFully(it) }
            file.skipBytes(4) // checksum
            // Read as unsigned 32-bit so a large offset does not turn negative.
            val offset = file.readInt().toLong() and 0xFFFFFFFFL
            file.skipBytes(4) // length
            if (String(tag, Charsets.US_ASCII) == "name") {
                nameOffset = offset
                break
            }
        }
        if (nameOffset < 0) return null

        file.seek(nameOffset)
        file.skipBytes(2) // format
        val count = file.readUnsignedShort()
        val stringOffset = file.readUnsignedShort()
        var fullName: String? = null
        var familyName: String? = null
        var fullNameRank = Int.MAX_VALUE
        var familyNameRank = Int.MAX_VALUE
        for (i in 0 until count) {
            // Records are 12 bytes each after the 6-byte header, so record 2 starts at nameOffset
            // + 30. The seek is needed because reading a string moves the file pointer.
            val recordPos = nameOffset + 6 + i * 12L
            file.seek(recordPos)
            val platformId = file.readUnsignedShort()
            file.skipBytes(2) // encoding id
            val languageId = file.readUnsignedShort()
            val nameId = file.readUnsignedShort()
            val length = file.readUnsignedShort()
            val offset = file.readUnsignedShort()
            if (nameId != 1 && nameId != 4) continue
            // Platforms 0 and 3 hold UTF-16BE text and platform 1 holds single-byte text; records
            // from other platforms are skipped.
            val charset: Charset = when (platformId) {
                0, 3 -> Charsets.UTF_16BE
                1 -> Charsets.ISO_8859_1
                else -> continue
            }
            // English (Windows 0x409 or Mac 0) is preferred over other languages.
            val rank = if (languageId == 0x409 || (platformId == 1 && languageId == 0)) 0 else 1
            // Only a strictly better rank replaces a kept name, so the first English record wins
            // and a non-English one serves only as a fallback.
            if ((nameId == 4 && rank >= fullNameRank) || (nameId == 1 && rank >= familyNameRank)) continue
            val bytes = ByteArray(length)
            file.seek(nameOffset + stringOffset + offset)
            file.readFully(bytes)
            val value = String(bytes, charset).trim()
            // A blank string leaves the rank untouched, so a later record can still fill that
            // name.
            if (value.isEmpty()) continue
            if (nameId == 4) {
                fullName = value
                fullNameRank = rank
            } else {
                familyName = value
                familyNameRank = rank
            }
        }
        return fullName ?: familyName
    }
}
