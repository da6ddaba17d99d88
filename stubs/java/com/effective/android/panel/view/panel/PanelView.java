// Stand-in for PanelSwitchHelper (com.effective.android.panel): a FrameLayout holding one bottom panel.
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout. When declared in XML with app:panel_layout it inflates that layout into
 * itself, and app:panel_trigger names the view that opens it (see getTriggerViewId).
 */
public class PanelView extends FrameLayout implements IPanelView {
    private int triggerViewId = NO_ID;

    public PanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // By name: the compiled layout may carry the app's own namespace in place of res-auto.
            int layoutId = 0;
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("panel_trigger".equals(attrs.getAttributeName(i))) triggerViewId = attrs.getAttributeResourceValue(i, NO_ID);
                if ("panel_layout".equals(attrs.getAttributeName(i))) layoutId = attrs.getAttributeResourceValue(i, 0);
            }
            if (layoutId != 0) {
                LayoutInflater.from(context).inflate(layoutId, this, true);
            }
        }
    }

    public int getTriggerViewId() {
        return triggerViewId;
    }
}
