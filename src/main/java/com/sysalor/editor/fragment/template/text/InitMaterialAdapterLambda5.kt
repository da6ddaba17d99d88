/*
 * A deferred action that, when invoked, starts the fragment's rewarded-ad flow for the captured
 * item and position.
 */
package com.sysalor.editor.fragment.template.text

import android.view.View
import com.sysalor.editor.bean.MaterialDataItemBean

class InitMaterialAdapterLambda5(var fragment: TemplateTextMaterialFragment, var view: View, var position: Int, var bean: MaterialDataItemBean): Function0<kotlin.Unit> {
  override fun invoke() {
    fragment.showRewardedDialog(bean, position)
  }
}
