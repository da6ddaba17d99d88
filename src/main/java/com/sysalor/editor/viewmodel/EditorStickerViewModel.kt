/*
 * Exposes the sticker repository's local and service tab lists to the UI.
 */
package com.sysalor.editor.viewmodel

import androidx.lifecycle.ViewModel
import com.sysalor.editor.repository.sticker.EditorStickerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditorStickerViewModel : ViewModel() {
    suspend fun localStickerTabs() = withContext(Dispatchers.IO) {
        EditorStickerRepository.instance.localStickerTabs()
    }

    /**
     * Unlike localStickerTabs, this runs on the caller's thread and passes offset and limit
     * straight through.
     */
    fun serviceStickerTabs(offset: Int, limit: Int) =
        EditorStickerRepository.instance.getServiceStickerTabs(offset, limit)
}
