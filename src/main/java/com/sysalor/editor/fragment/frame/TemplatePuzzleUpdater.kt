/*
 * Rebuilds a frame layer from a template: it replaces the layer's puzzle pieces with ones built
 * from the bitmap, swaps in a new mask, then selects the layer in the editor. The layer is read
 * through a shared reference at run time; if it holds null, pieces and the mask are still built
 * but attached nowhere.
 */
package com.sysalor.editor.fragment.frame

import android.graphics.Bitmap

import com.sysalor.editor.bean.template.TemplateBean
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.FrameLayer
import com.sysalor.editor.view.editor.layer.PuzzleLayer
import com.sysalor.editor.view.editor.util.FrameUtil

import kotlin.jvm.internal.Ref

internal class TemplatePuzzleUpdater(
    private val editorView: EditorView,
    private val frameLayer: Ref.ObjectRef<FrameLayer?>,
    private val fragment: FrameFragment,
    private val path: String,
    private val templateBean: TemplateBean,
    private val bitmap: Bitmap
) {
    fun run() {
        //更新拼接
        frameLayer.element?.puzzleLayers?.clear()
        templateBean.photoPuzzlePieces.photoPuzzle.forEach {
            // Pieces for which createPuzzle returns null are skipped.
            FrameUtil.createPuzzle(fragment.requireContext(), path, it, bitmap)?.let {
                val puzzleLayer = PuzzleLayer(editorView, it).init()
                frameLayer.element?.addPuzzle(puzzleLayer)
            }
        }

        //更新蒙版
        FrameUtil.createMask(fragment.requireContext(), path, templateBean.imagePuzzlePieces.imagePuzzle)
            .also {
                frameLayer.element?.updateMask(it)
            }

        editorView.selectLayer(frameLayer.element)
    }
}
