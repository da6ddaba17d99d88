package com.sysalor.component.service.appimage

import android.net.Uri

/** Callbacks of the save-materials dialog (see NormalSaveMaterialDialogListener for what each means). */
interface SaveMaterialsDialogListener {
    /** Called only when saving succeeded, with the saved file's Uri. */
    fun saveSuccessListener(uri: Uri)

    fun clickLeftBtnListener()

    fun clickRightBtnListener()

    fun closeDialogListener()

    fun cancelDialogListener()
}
