/*
 * Empty lambda typed () -> Unit; calling it has no effect.
 */
package com.sysalor.editor.activity

private val ClickNoOpAction: () -> Unit = {

}
