/*
 * Sets one tone color on every editor layer on the IO dispatcher, then refreshes the editor view
 * once that work has finished.
 */
package com.sysalor.editor.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

internal class ReplaceBgActivityColorTransfer(
    val activity: ReplaceBgActivity
) : (Int) -> Unit {
    override fun invoke(color: Int) {
        try {
            activity.launch {
                withContext(Dispatchers.IO) {
                    activity.editorView?.let {
                        // The loop runs over a copied snapshot of the layers, so changes to the
                        // live list cannot disturb it.
                        CopyOnWriteArrayList(
                            it.layers.toList()
                        ).forEach { layer ->
                            layer.toneColor = color
                        }
                    }
                }
                activity.editorView?.refresh()
            }
        } catch (e: Exception) {
        }
    }
}
