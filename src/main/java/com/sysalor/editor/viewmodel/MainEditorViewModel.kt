package com.sysalor.editor.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sysalor.common.util.saveImageToInternalDirectory
import com.sysalor.editor.bean.FunItemBean
import com.sysalor.editor.repository.MainEditorRepository

class MainEditorViewModel : ViewModel() {
    private val imageUri: MutableLiveData<Uri?> = MutableLiveData()

    /**
     * Returns the same backing LiveData, so writes through it reach imageUri.
     */
    val inputImageUri: MutableLiveData<Uri?>
        get() = imageUri

    fun mainFunLists(): MutableList<FunItemBean> {
        val mainFunLists = MainEditorRepository.getInstance().mainFunLists()
        // Lists with fewer than two items are not sorted. sortBy sorts in place and is stable, so
        // equal positions keep their repository order.
        if (mainFunLists.size > 1) {
            mainFunLists.sortBy { it.position }
        }
        return mainFunLists
    }

    fun saveOrderIds(list: List<Int>) {
        MainEditorRepository.getInstance().saveOrderIds(list)
    }

    /**
     * Writes the edited bitmap into the app's private edit folder as PNG. Blocks, so callers run it
     * off the main thread. Returns the saved image's Uri, or null when it could not be written.
     */
    fun saveImage(context: Context, bitmap: Bitmap): Uri? {
        return try {
            saveImageToInternalDirectory(context, bitmap)
        } catch (e: Exception) {
            null
        }
    }
}
