/*
 * Marks the atmosphere layer hidden and refreshes the editor so the change is redrawn.
 */
package com.sysalor.editor.fragment.atmosphere

/**
 * 隐藏
 */
class EditorHideAction(val fragment: AtmosphereFragment) : Function0<Unit> {
	override fun invoke() {
		fragment.getAtmosphereLayer()?.isHide = true
		fragment.editorView?.refresh()
	}
}
