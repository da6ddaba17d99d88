/*
 * Serializable gallery settings; showEnterDetailIcon is false unless set.
 */
package com.prirara.retouch.bean.gallery

import java.io.Serializable

data class GalleryOptions(
    var showEnterDetailIcon: Boolean = false
): Serializable
