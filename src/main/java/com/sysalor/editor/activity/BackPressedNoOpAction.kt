/*
 * Holds an empty lambda; invoking it does nothing and returns Unit.
 */
package com.sysalor.editor.activity

private val BackPressedNoOpAction = {

}
