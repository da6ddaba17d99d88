/*
 * Serves the back and subscribe buttons of InviteFriendActivity, chosen by kind. Kind 0 calls
 * onBackPressed, and kind 1 buys the subscription item currently held by the activity's
 * subscription view model. Unlike the fragment-based listener, pay here takes only the SKU and the
 * "subs" type.
 */
package unnamed;

import android.view.View;

import com.prirara.retouch.bean.vip.VipSubItemBean;
import com.prirara.retouch.ui.activity.settings.InviteFriendActivity;
import com.prirara.retouch.ui.activity.vip.BaseVipActivity;

import t.s.b.o_2;

public final class InviteFriendClickListener implements View.OnClickListener {
    /** Selects which click action this listener performs. */
    public final int kind;

    /**
     * Cast to InviteFriendActivity in both branches.
     */
    public final Object owner;

    public InviteFriendClickListener(int kind, Object inviteFriendActivity) {
        this.kind = kind;
        this.owner = inviteFriendActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((InviteFriendActivity) this.owner).onBackPressed();
                return;
            case 1:
                // The state's value is read once, at click time. When it is null, the click does
                // nothing.
                VipSubItemBean vipSubItemBean = (VipSubItemBean) ((InviteFriendActivity) this.owner).getSubscriptionViewModel().subItemState.getValue();
                if (vipSubItemBean != null) {
                    BaseVipActivity inviteFriendActivity = (InviteFriendActivity) this.owner;
                    String str = vipSubItemBean.getMagiCutSkuDetail().sku;
                    o_2.d(str, "it.magiCutSkuDetail.sku");
                    inviteFriendActivity.pay(str, "subs");
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
