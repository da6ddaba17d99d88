/*
 * Holds the input image Uri in LiveData, exposed only through inputImageUri. It also serves the
 * main function list sorted by position and saves a new order through MainEditorRepository.
 */
package com.sysalor.editor.viewmodel

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sysalor.editor.bean.FunItemBean
import com.sysalor.editor.repository.MainEditorRepository

class MainEditorViewModel : ViewModel() {
    private val imageUri: MutableLiveData<Uri?> = MutableLiveData()

    val inputImageUri: MutableLiveData<Uri?>
        get() = imageUri

    fun mainFunLists(): MutableList<FunItemBean> {
        val mainFunLists = MainEditorRepository.getInstance().mainFunLists()
        // Sorts the repository's list in place, ascending by position.
        if (mainFunLists.size > 1) {
            mainFunLists.sortBy { it.position }
        }
        return mainFunLists
    }

    fun saveOrderIds(list: List<Int>) {
        MainEditorRepository.getInstance().saveOrderIds(list)
    }

}
