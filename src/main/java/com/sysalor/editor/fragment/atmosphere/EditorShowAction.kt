/*
 * Marks the atmosphere layer visible and refreshes the editor, the reverse of EditorHideAction.
 */
package com.sysalor.editor.fragment.atmosphere

/**
 * 显示
 */
class EditorShowAction(val fragment: AtmosphereFragment) : Function0<Unit> {
	override fun invoke() {
		fragment.getAtmosphereLayer()?.isHide = false
		fragment.editorView?.refresh()
	}
}
