package com.sysalor.editor.fragment.graffiti

/**
 * Runs when the material returned by the material center is not in the graffiti list: its items
 * are fetched by themeId, put in the list after the other downloaded ones and selected
 * (resortGraffitiList).
 */
class ActivityResultBlock(private val callback: GraffitiActivityResultCallback) {

    suspend fun run() = callback.fragment.resortGraffitiList(
        callback.materialData, callback.bgMaterialId.element as String?, callback.bgMaterialPicName.element as String?
    )
}
