/*
 * Returns the blur function list straight from BlurRepository's singleton; everything else comes
 * from the ICutViewModel base.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import com.sysalor.editor.bean.BlurFunBean
import com.sysalor.editor.repository.BlurRepository

class BlurViewModel(application: Application) : ICutViewModel(application) {

    fun getFunList(): List<BlurFunBean> {
        return BlurRepository.getInstance().getFunList()
    }
}
