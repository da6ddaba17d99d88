/*
 * A consumer of integers that ignores every value it receives.
 */
package com.sysalor.editor.replacesky.activity

import io.reactivex.functions.Consumer

object EmptyIntConsumer : Consumer<Int> {
    override fun accept(t: Int) {}
}
