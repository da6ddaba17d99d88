/*
 * Wraps BlendRepository's blend-mode queries. The no-argument call returns the plain list, while
 * the text, sticker and image variants pass the background and foreground bitmaps with type 0, 1
 * or 2 respectively. Nothing is stored between calls.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.bean.BlendBean
import com.sysalor.editor.repository.BlendRepository

class BlendViewModel(application: Application) : AndroidViewModel(application) {

    fun getBlendModes(): List<BlendBean> {
        return BlendRepository.getInstance().getBlendModes()
    }

    fun getTextBlendModes(bg: Bitmap, fg: Bitmap): List<BlendBean> {
        return BlendRepository.getInstance().getBlendModes(bg, fg, 0)
    }

    fun getStickerBlendModes(bg: Bitmap, fg: Bitmap): List<BlendBean> {
        return BlendRepository.getInstance().getBlendModes(bg, fg, 1)
    }

    fun getImageBlendModes(bg: Bitmap, fg: Bitmap): List<BlendBean> {
        return BlendRepository.getInstance().getBlendModes(bg, fg, 2)
    }
}
