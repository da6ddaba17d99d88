/*
 * Adapts the crop repository for the crop screen and writes cropped bitmaps to storage. The main
 * function list is read once, while both ratio lists are fetched from the repository on each
 * property access. The current image URI sits in a LiveData that callers both observe and set.
 * saveImage moves to the IO dispatcher before building the path and writing.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.sysalor.common.util.saveImageToInternalDirectory
import com.sysalor.editor.bean.CropRatioBean
import com.sysalor.editor.bean.FunItemBean
import com.sysalor.editor.repository.CropRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CropViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Read once when the view model is built; the ratio getters below instead call the repository
     * on every access.
     */
    private val cropMainFunLists = CropRepository.getInstance().cropMainFunLists
    private val currentCropImageUriData = MutableLiveData<Uri>()

    val cartoonCropRatioLists: List<CropRatioBean>?
        get() = CropRepository.getInstance().getCartoonCropLists()

    val cropRatioLists: List<CropRatioBean>?
        get() = CropRepository.getInstance().getCropRatioLists()

    fun createCropOutputImageUri(): Uri? {
        return CropRepository.getInstance().cropImageOutputUri()
    }

    fun getCurrentCropImageUri(): MutableLiveData<Uri> {
        return currentCropImageUriData
    }

    fun getCropMainFunLists(): ArrayList<FunItemBean> {
        return cropMainFunLists
    }

    suspend fun saveImage(directoryName: String, bitmap: Bitmap, format: Bitmap.CompressFormat): Uri? {
        return withContext(Dispatchers.IO) {
            // For directoryName "a" this gives "DCIM/crop/a", and the bitmap is written at quality
            // 100 in the given format.
            val path =
                Environment.DIRECTORY_DCIM + File.separator + "crop" + File.separator + directoryName
            saveImageToInternalDirectory(
                getApplication<Application>(),
                path,
                bitmap,
                format,
                100
            )
        }
    }
}
