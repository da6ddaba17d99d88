/*
 * Maps a type and a weight to a size string: type 0 gives "2bf" for weight 2 and "3bf" for weight
 * 4, type 1 gives "2bf" for weight 4, and every other pair gives "0".
 */
package com.sysalor.common.util

object QualityUtil {
    fun qualitySize(type: Int, weight: Int): String {
        return when (type) {
            0 -> when (weight) {
                1 -> "0"
                2 -> "2bf"
                3 -> "0"
                4 -> "3bf"
                else -> "0"
            }
            1 -> when (weight) {
                1 -> "0"
                2 -> "0"
                3 -> "0"
                4 -> "2bf"
                else -> "0"
            }
            else -> "0"
        }
    }
}
