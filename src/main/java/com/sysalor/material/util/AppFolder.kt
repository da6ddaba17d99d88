/*
 * Runtime-retained annotation whose companion holds constant folder names, such as Materials and
 * MyWorks, for callers to use in place of literals.
 */
package com.sysalor.material.util

@Retention(AnnotationRetention.RUNTIME)
annotation class AppFolder {
    companion object {
        // 素材
        const val Materials = "Materials"

        const val Background = "Background"

        // 我的作品
        const val MyWorks: String = "MyWorks"

        const val Doutu: String = "Doutu"
        const val IdPhoto: String = "IdPhoto"
        const val DiyDoutu: String = "diyDoutu"
    }
}
