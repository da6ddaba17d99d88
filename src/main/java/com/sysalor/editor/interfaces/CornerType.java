/*
 * Lists corner selections: single corners, whole sides, all or none.
 */
package com.sysalor.editor.interfaces;

public enum CornerType {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    ALL,
    NONE
}
