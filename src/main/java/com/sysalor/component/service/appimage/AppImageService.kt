/*
 * Declares the operations behind the image module: listing built-in images by folder, fetching
 * online images by search text, opening the save dialog in two styles, and reading and refreshing
 * a free-material count. Query results come back as RxJava streams.
 */
package com.sysalor.component.service.appimage

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.sysalor.component.bean.AppImagesBean
import io.reactivex.Completable
import io.reactivex.Observable

interface AppImageService {
    fun getAppImagesByFolderName(folderName: String, pageStart: Int, pageSize: Int): Observable<MutableList<AppImagesBean>>

    /**
     * Runs the same query as the single-name overload but takes several folder names at once; the
     * wrapper only calls this form.
     */
    fun getAppImagesByFolderName(folderName: Array<String>, pageStart: Int, pageSize: Int): Observable<MutableList<AppImagesBean>>

    fun getOnlineImage(searchKeys: String, page: Int, pageSize: Int): Observable<String>

    fun saveMaterialsDialog(
        fragmentManager: FragmentManager,
        type: Int,
        enabledWatermark: Boolean,
        saveSuccessListener: (Uri) -> Unit,
        clickLeftBtnListener: () -> Unit,
        closeDialogListener: () -> Unit,
        cancelDialogListener: () -> Unit,
    )
    fun showSaveMaterialsDialog(
        fragmentManager: FragmentManager,
        type: Int,
        bundle: Bundle,
        saveMaterialsDialogListener: (NormalSaveMaterialDialogListener) -> Unit
    )

    fun freeMaterialsCount(): Int

    fun updateFreeMaterialCount(): Completable
}
