/*
 * Handles two clicks on RemoveAdsActivity by kind: 0 goes home through RemoveAdsActivity.goHome,
 * and 1 opens VipMainSubscriptionActivity from that activity with two fixed integer arguments.
 */
package unnamed;

import android.view.View;

import com.prirara.retouch.ui.activity.RemoveAdsActivity;
import com.prirara.retouch.ui.activity.vip.VipMainSubscriptionActivity;

public final class RemoveAdsClickListener implements View.OnClickListener {
    /** Selects which click action this listener performs. */
    public final int kind;

    /**
     * Cast to RemoveAdsActivity in both branches, so it must be that activity.
     */
    public final Object owner;

    public RemoveAdsClickListener(int kind, Object removeAdsActivity) {
        this.kind = kind;
        this.owner = removeAdsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                RemoveAdsActivity.goHome((RemoveAdsActivity) this.owner);
                return;
            case 1:
                // The two integers are passed unchanged on every click.
                VipMainSubscriptionActivity.start((RemoveAdsActivity) this.owner, 101138, 23002);
                return;
            default:
                throw null;
        }
    }
}
