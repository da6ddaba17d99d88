/*
 * Holds a private no-argument callback whose body is empty, so invoking it does nothing.
 */
package com.sysalor.editor.fragment.clipboard

private val exitDialogCancelListener = {
}
