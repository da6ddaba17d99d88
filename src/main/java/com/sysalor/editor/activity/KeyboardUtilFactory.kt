/*
 * Lambda that builds a new KeyboardUtil on every invocation.
 */
package com.sysalor.editor.activity

import com.sysalor.common.util.KeyboardUtil

private val KeyboardUtilFactory = {
    KeyboardUtil()
}
