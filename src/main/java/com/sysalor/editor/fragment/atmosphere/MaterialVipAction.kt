/*
 * Deferred callback that passes the captured position and material bean to the fragment's toVip.
 */
package com.sysalor.editor.fragment.atmosphere

import com.sysalor.editor.bean.MaterialDataItemBean

class MaterialVipAction(val fragment: AtmosphereFragment, val position: Int, val bean: MaterialDataItemBean) : Function0<Unit> {
	override fun invoke() {
		fragment.toVip(position, bean)
	}
}
