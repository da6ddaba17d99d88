/*
 * Gathers relative folder paths, all but one under DCIM/RetouchLeap, as string constants in the
 * companion of an annotation class whose SOURCE retention keeps it out of compiled code.
 */
package com.sysalor.common.constans

@Retention(AnnotationRetention.SOURCE)
annotation class AppFolderRelativePath {

    companion object {
        // 主目录
        const val APP_FOLDER_ROOT: String = "DCIM/RetouchLeap"

        //我的作品
        const val MyWorks: String = "DCIM/RetouchLeap/MyWorks"

        //抠图-背景
        const val Background: String = "DCIM/RetouchLeap/Background/"

        //抠图-证件照
        const val IdPhoto: String = "DCIM/RetouchLeap/IdPhoto/"

        //抠图-素材
        const val Materials: String = "DCIM/RetouchLeap/Materials/"

        //自定义表情
        const val Doutu: String = "DCIM/RetouchLeap/Doutu/"

        /**
         * Only APP_FOLDER_ROOT and MyWorks lack a trailing slash, so a file name appended to
         * either of them needs its own separator.
         */
        const val DiyDoutu: String = "DCIM/RetouchLeap/diyDoutu/"

        const val PS:String="DCIM/RetouchLeap/ps/"

        //setting 分享界面可分享的文件
        const val InternalDirectoryShareImageFolder: String = "Pictures/ShareImage/"
    }
}
