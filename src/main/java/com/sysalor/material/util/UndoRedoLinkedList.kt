package com.sysalor.material.util

/**
 * Undo/redo history of entries.
 */
class UndoRedoLinkedList {
    /**
     * One history entry; onDestroy is called when the entry is dropped from the history.
     */
    interface Entry {
        fun onDestroy()
    }
}
