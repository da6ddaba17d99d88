/*
 * Serializable record for one gallery folder: its name, count, uri, bucket id and paths.
 */
package com.prirara.retouch.bean.gallery

import android.net.Uri
import java.io.Serializable

/**
 * Every field has a default, so it can be built with no arguments.
 */
data class GalleryFolder(var name: String = "",
                         var count: Int = 0,
                         var uri: Uri? = null,
                         var bucketId:String = "",
                         var parentPath:String = "",
                         var relativePath:String = ""): Serializable
