/*
 * Deferred callback that applies the captured material and list position through
 * clickUseAtmosphereMaterial, passing true.
 */
package com.sysalor.editor.fragment.atmosphere

import com.sysalor.editor.bean.MaterialDataItemBean

class ClickMaterialUseAction(val fragment: AtmosphereFragment, val position: Int, val bean: MaterialDataItemBean) : Function0<Unit> {
	override fun invoke() {
		fragment.clickUseAtmosphereMaterial(true, position, bean)
	}
}
