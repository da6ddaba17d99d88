package com.sysalor.editor.view.remove;

/** Stroke shape of the remove pens; free-hand lines only. */
public enum RemoveShape {
    HAND_WRITE
}
