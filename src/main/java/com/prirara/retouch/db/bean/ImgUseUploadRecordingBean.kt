/*
 * Records when an image-usage upload took place.
 */
package com.prirara.retouch.db.bean

import java.io.Serializable

/**
 * 图片使用次数上传记录
 */
class ImgUseUploadRecordingBean : Serializable {
    var id = 0

    /**
     * 记录上传的时间
     */
    var recordingDate: Long = 0
}
