package com.sysalor.editor.view.remove;

/** The pen settings an item was made with. */
public class RemovePaintAttrs {
}
