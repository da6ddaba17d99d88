/*
 * Wraps a deferred call that, when invoked, applies the captured material package at the captured
 * list position through the fragment's useTemplateText.
 */
package com.sysalor.editor.fragment.template.text

import android.view.View
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean

class InitMaterialAdapterLambda4(var materialPackageBean: MaterialPackageBean, var fragment: TemplateTextMaterialFragment, var view: View, var position: Int, var bean: MaterialDataItemBean): Function0<kotlin.Unit> {
  override fun invoke() {
    fragment.useTemplateText(materialPackageBean, position)
  }
}
