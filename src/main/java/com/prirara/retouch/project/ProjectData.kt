/*
 * Holds one editing project: source and preview image paths, undo and redo step lists, and a crop
 * rect that is serialized by hand.
 */
package com.prirara.retouch.project

import android.graphics.Rect
import com.prirara.retouch.step.Step
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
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

    var undoList: LinkedList<Step> = LinkedList()
    var redoList: LinkedList<Step> = LinkedList()

    /**
     * 裁剪区域
     */
    @Transient
    var cropRect: Rect = Rect()

    /**
     * Writes the crop rect as four ints after the default fields, in the order left, top, right,
     * bottom. readObject must read them back in that same order.
     */
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeInt(cropRect.left)
        out.writeInt(cropRect.top)
        out.writeInt(cropRect.right)
        out.writeInt(cropRect.bottom)
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // Arguments are evaluated left to right, so the reads match the write order.
        cropRect = Rect(input.readInt(), input.readInt(), input.readInt(), input.readInt())
    }
}
