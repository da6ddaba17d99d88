/*
 * Routes the two buttons of MaterialNewAlertDialog by kind: 0 is the negative button and 1 the
 * positive one. Each closes the dialog and then runs the matching optional callback.
 */
package com.sysalor.material.ui.dialog;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MaterialAlertDialogClickListener implements View.OnClickListener {
    /** Selects which click action this listener performs. */
    public final int kind;

    /**
     * Cast to MaterialNewAlertDialog on every click, so it must be that type.
     */
    public final Object owner;

    public MaterialAlertDialogClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // Dismissal comes before the callback, so whatever the callback does happens after the
            // dialog is gone. With no callback, the click only dismisses.
            case 0:
                ((MaterialNewAlertDialog) this.owner).dismiss();
                Function0<Unit> negativeCallback = ((MaterialNewAlertDialog) this.owner).getNegativeCallback();
                if (negativeCallback != null) {
                    negativeCallback.invoke();
                    return;
                }
                return;
            case 1:
                ((MaterialNewAlertDialog) this.owner).dismiss();
                Function0<Unit> positiveCallback = ((MaterialNewAlertDialog) this.owner).getPositiveCallback();
                if (positiveCallback != null) {
                    positiveCallback.invoke();
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
