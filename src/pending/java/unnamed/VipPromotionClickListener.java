/*
 * Serves the back and subscribe buttons of VipPromotionActivity by kind. Kind 0 calls
 * onBackPressed, and kind 1 buys the item held in the activity's subscription view model state,
 * using its SKU with the "subs" type. The logic matches InviteFriendClickListener except for the
 * activity type it casts to.
 */
package unnamed;

import android.view.View;

import com.prirara.retouch.bean.vip.VipSubItemBean;
import com.prirara.retouch.ui.activity.vip.BaseVipActivity;
import com.prirara.retouch.ui.activity.vip.VipPromotionActivity;

import t.s.b.o_2;

public final class VipPromotionClickListener implements View.OnClickListener {
    /** Selects which click action this listener performs. */
    public final int kind;

    /**
     * Cast to VipPromotionActivity on every click; any other type throws ClassCastException.
     */
    public final Object owner;

    public VipPromotionClickListener(int kind, Object vipPromotionActivity) {
        this.kind = kind;
        this.owner = vipPromotionActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((VipPromotionActivity) this.owner).onBackPressed();
                return;
            case 1:
                VipSubItemBean vipSubItemBean = (VipSubItemBean) ((VipPromotionActivity) this.owner).getSubscriptionViewModel().subItemState.getValue();
                // A null state value makes the click do nothing.
                if (vipSubItemBean != null) {
                    BaseVipActivity vipPromotionActivity = (VipPromotionActivity) this.owner;
                    String str = vipSubItemBean.getMagiCutSkuDetail().sku;
                    o_2.d(str, "it.magiCutSkuDetail.sku");
                    vipPromotionActivity.pay(str, "subs");
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
