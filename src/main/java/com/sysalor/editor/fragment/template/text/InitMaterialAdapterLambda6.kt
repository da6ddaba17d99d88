/*
 * A deferred action that sends the user to the VIP screen through the fragment's toVip, which does
 * not use the captured package or position.
 */
package com.sysalor.editor.fragment.template.text

import android.view.View
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean

class InitMaterialAdapterLambda6(var materialPackageBean: MaterialPackageBean, var fragment: TemplateTextMaterialFragment, var view: View, var position: Int, var bean: MaterialDataItemBean): Function0<kotlin.Unit> {
  override fun invoke() {
    fragment.toVip(materialPackageBean, position)
  }
}
