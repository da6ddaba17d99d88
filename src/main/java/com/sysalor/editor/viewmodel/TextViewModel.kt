/*
 * Delegates the text function list and emoticon data to the TextRepository singleton.
 * getEmoticonsData passes the application context and returns the repository's Single unchanged.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.bean.EmoticonsDataBean
import com.sysalor.editor.bean.TextFunBean
import com.sysalor.editor.repository.TextRepository
import io.reactivex.Single

class TextViewModel(application: Application) : AndroidViewModel(application) {

    fun getFunList(): MutableList<TextFunBean> {
        return TextRepository.getInstance().getFunList()
    }

    fun getEmoticonsData(): Single<MutableList<EmoticonsDataBean>> {
        return TextRepository.getInstance().getEmotionsData(getApplication())
    }
}
