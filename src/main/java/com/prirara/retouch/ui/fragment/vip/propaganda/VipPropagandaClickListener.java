/*
 * Handles the two clicks of the subscription promotion screen in VipPropagandaSubFragment, chosen
 * by kind: 0 backs out through the hosting activity, and 1 starts a purchase of the currently
 * selected subscription item. One class serves both buttons, so each instance must be built with
 * the matching kind and its fragment as owner.
 */
package com.prirara.retouch.ui.fragment.vip.propaganda;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.prirara.retouch.bean.vip.VipSubItemBean;
import com.prirara.retouch.ui.fragment.vip.BaseVipFragment;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.StateFlow;

public final class VipPropagandaClickListener implements View.OnClickListener {
    /** Selects which click action this listener performs. */
    public final int kind;

    /**
     * Held as Object but cast to VipPropagandaSubFragment in every branch, so any other type fails
     * with ClassCastException on click.
     */
    public final Object owner;

    public VipPropagandaClickListener(int kind, Object vipPropagandaSubFragment) {
        this.kind = kind;
        this.owner = vipPropagandaSubFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // getActivity returns null once the fragment is detached, and then the click does
                // nothing.
                ComponentActivity activity = ((VipPropagandaSubFragment) this.owner).getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                    return;
                }
                return;
            case 1:
                // No purchase starts when the selected-item flow or its current value is null.
                StateFlow<VipSubItemBean> itemState = ((VipPropagandaSubFragment) this.owner).getViewModel().getSelectedItem();
                if (itemState != null) {
                    VipSubItemBean vipSubItemBean = (VipSubItemBean) itemState.getValue();
                    if (vipSubItemBean != null) {
                        BaseVipFragment vipPropagandaSubFragment = (VipPropagandaSubFragment) this.owner;
                        String str = vipSubItemBean.getMagiCutSkuDetail().sku;
                        Intrinsics.checkNotNullExpressionValue(str, "it.magiCutSkuDetail.sku");
                        vipPropagandaSubFragment.pay(str, "subs", 0);
                        return;
                    }
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
