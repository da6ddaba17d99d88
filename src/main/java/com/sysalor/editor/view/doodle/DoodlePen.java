package com.sysalor.editor.view.doodle;

/** Tools of the cut-out editor; each can have its own touch detector. */
public enum DoodlePen {
    /** Lasso: marks the subject for the manual cut (traces). */
    BRUSH,
    /** Erases from the cut-out. */
    ERASER,
    /** Paints the source back into the cut-out. */
    RESTORE,
    /** Magic refine along the stroke. */
    REFINE,
    /** Removes the colour around a tap (smart eraser). */
    COLORREMOVAL
}
