package com.sysalor.editor.replacesky.activity

import q.a.b0.g_2

/**
 * Accepts any integer and does nothing with it.
 */
object EmptyIntConsumer : g_2<Int> {
    override fun accept(t: Int) {}
}
