/*
 * Exposes a function list, the AIServiceWrap cutout call and blend-mode lists, each delegated to a
 * singleton with no state kept here. The two-bitmap blend query passes type 2, the same argument
 * BlendViewModel.getImageBlendModes uses.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import android.graphics.Bitmap
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.editor.bean.AddFunBean
import com.sysalor.editor.bean.BlendBean
import com.sysalor.editor.repository.AddRepository
import com.sysalor.editor.repository.BlendRepository

class AddViewModel(application: Application) : ICutViewModel(application) {

    fun getFunList(): List<AddFunBean> {
        return AddRepository.getInstance().getFunList()
    }

    fun serviceCutoutImage(bitmap: Bitmap) = AIServiceWrap.serviceCutout(bitmap)

    fun getBlendModes(): List<BlendBean> {
        return BlendRepository.getInstance().getBlendModes()
    }

    fun getBlendModes(bg: Bitmap, fg: Bitmap): List<BlendBean> {
        return BlendRepository.getInstance().getBlendModes(bg, fg, 2)
    }
}
