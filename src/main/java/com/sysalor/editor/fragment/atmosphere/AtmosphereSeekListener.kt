/*
 * Sends seek bar changes made by the user to the fragment's updateSeekValue. It picks the mode
 * argument from the fragment's currentStatus and its selected material category.
 */
package com.sysalor.editor.fragment.atmosphere

import com.sysalor.common.view.GreatSeekBar
import com.sysalor.material.util.MaterialCategory

class AtmosphereSeekListener(val fragment: AtmosphereFragment) : GreatSeekBar.OnSeekBarChangeListener {
	override fun onProgressChanged(seekParams: GreatSeekBar?, progress: Int, fromUser: Boolean) {
		// Progress set from code returns here, so updateSeekValue is never called for it.
		if (!fromUser) return
		// In status 1 the mode comes from the category: ATMOSPHERE passes 13 and SMART_ATMOSPHERE
		// passes 15. Any other category drops the change.
		if (fragment.currentStatus == 1) {
			when (fragment.selectMaterialsType) {
				MaterialCategory.ATMOSPHERE.categoryid -> {
					fragment.updateSeekValue(progress, 13)
				}
				MaterialCategory.SMART_ATMOSPHERE.categoryid -> {
					fragment.updateSeekValue(progress, 15)
				}
			}

		} else {
			fragment.updateSeekValue(progress, fragment.seekMode)
		}
	}

	override fun onStartTrackingTouch(seekParams: GreatSeekBar?) {

	}

	override fun onStopTrackingTouch(seekParams: GreatSeekBar?) {

	}
}
