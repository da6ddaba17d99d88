/*
 * Provides emoji stickers from online pages, bundled assets and recent history, and records
 * stickers as recently used. The database insert and the web image fetch switch to the IO
 * dispatcher.
 */
package com.sysalor.editor.viewmodel.sticker

import androidx.lifecycle.ViewModel

import com.sysalor.editor.repository.sticker.StickerDbRepository
import com.sysalor.editor.repository.sticker.StickerEmojiRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StickerEmojiViewModel : ViewModel() {
    /**
     * 获取在线表情数据
     */
    fun getServiceEmojiStickers(page: Int, pageSize: Int) =
        StickerEmojiRepository.getInstance().getServiveEmojiSticker(page, pageSize)

    /**
     * 获取本地表情
     */
    suspend fun getLocalAssetsEmojis() = StickerEmojiRepository.getInstance().getAssetsEmojis()

    fun getEmojiList() = StickerEmojiRepository.getInstance().getRecentEmojiStickers()

    /**
     * The insert runs on Dispatchers.IO, so callers may suspend here from the main thread.
     */
    suspend fun addRecentSticker(filePath: String) {
        withContext(Dispatchers.IO) {
            StickerDbRepository.instance.addSticker(filePath)
        }
    }

    /**
     * The fetch also runs on IO, and its result returns to the caller's context.
     */
    suspend fun getWebStickerImage(url: String) =
        withContext(Dispatchers.IO) {
            StickerEmojiRepository.getInstance().getWebStickerImage(url)
        }


}
