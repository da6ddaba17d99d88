// Stand-in for PanelSwitchHelper (com.effective.android.panel): what a panel is.
package com.effective.android.panel.view.panel;

public interface IPanelView {
    int getTriggerViewId();
}
