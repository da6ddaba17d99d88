/*
 * Gives the remove gesture listeners the inherited pan and zoom handling together with a typed
 * reference to their RemoveView.
 */
package com.sysalor.editor.view.remove.gesture;

import com.sysalor.editor.view.gesture.MoveTouchGestureListener;
import com.sysalor.editor.view.remove.RemoveView;

/** Pan and zoom of a remove view. */
public class OnMoveTouchGestureListener extends MoveTouchGestureListener {

    /**
     * The view that subclasses draw on and query.
     */
    protected final RemoveView removeView;

    public OnMoveTouchGestureListener(RemoveView removeView) {
        super(removeView);
        this.removeView = removeView;
    }
}
