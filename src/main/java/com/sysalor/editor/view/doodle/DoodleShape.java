package com.sysalor.editor.view.doodle;

/** Stroke shape of a pen; free-hand lines only. */
public enum DoodleShape {
    HAND_WRITE
}
