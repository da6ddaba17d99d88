package com.prirara.retouch.bean.gallery

/**
 * Pixabay image search reply; only the hits are used.
 */
class PixaBayImageDataBean {
    var hits: List<Hit>? = null

    /**
     * One image: its id, the large image with its size, and the preview image. Fields missing
     * from the reply stay null and are left out when the hits are written back to JSON.
     */
    class Hit {
        var id: Long? = null
        var largeImageURL: String? = null
        var imageWidth: Int? = null
        var imageHeight: Int? = null
        var webformatURL: String? = null
    }
}
