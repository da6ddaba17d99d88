package com.prirara.retouch.project

import android.graphics.Rect
import com.prirara.retouch.step.Step
import java.io.Serializable
import java.util.LinkedList

class ProjectData : Serializable {
    /**
     * 源图
     */
    var sourceImage: String = ""

    var sourceFImage: String = ""

    /**
     * 预览图
     */
    var previewImage: String = ""

    var isSource: Boolean = false

    /**
     * Steps are serialized with the project, so Step must itself be Serializable, or writing
     * fails.
     */
    var undoList: LinkedList<Step> = LinkedList()
    var redoList: LinkedList<Step> = LinkedList()

    /**
     * 裁剪区域
     */
    var cropRect: Rect = Rect()
}
