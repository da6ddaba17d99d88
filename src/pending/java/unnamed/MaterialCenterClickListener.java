/*
 * Handles two clicks in MultipleTypeMaterialCenterActivity by kind: 0 backs out, and 1 opens
 * MultipleTypeMaterialManagerFragment in the activity's fl_detail_content container. The manager
 * fragment learns which categories it may manage only through its arguments bundle, which is
 * filled from the activity's supportCategoryIds list.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.sysalor.material.R;
import com.sysalor.material.ui.activity.MultipleTypeMaterialCenterActivity;
import com.sysalor.material.ui.fragment.MultipleTypeMaterialManagerFragment;

import java.util.ArrayList;

import n.o.a.b0;

import t.s.b.o_2;

public final class MaterialCenterClickListener implements View.OnClickListener {
    /** Selects which click action this listener performs. */
    public final int kind;

    /**
     * Cast to MultipleTypeMaterialCenterActivity on every click.
     */
    public final Object owner;

    public MaterialCenterClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((MultipleTypeMaterialCenterActivity) this.owner).onBackPressed();
                return;
            case 1:
                MultipleTypeMaterialCenterActivity multipleTypeMaterialCenterActivity = (MultipleTypeMaterialCenterActivity) this.owner;
                ArrayList<Integer> arrayList = multipleTypeMaterialCenterActivity.supportCategoryIds;
                o_2.e(arrayList, "supportManageMaterialCategories");
                MultipleTypeMaterialManagerFragment multipleTypeMaterialManagerFragment = new MultipleTypeMaterialManagerFragment();
                Bundle bundle = new Bundle();
                // The key must match the one MultipleTypeMaterialManagerFragment reads back. The
                // arguments are set before the fragment is handed to the transaction.
                bundle.putIntegerArrayList("support_manage_material_categories", arrayList);
                multipleTypeMaterialManagerFragment.setArguments(bundle);
                FragmentManager supportFragmentManager = multipleTypeMaterialCenterActivity.getSupportFragmentManager();
                // The transaction is built on the activity's support fragment manager. Before its
                // final call it is given the slide-in and slide-out animation resources, the
                // container id, the tag "singleFragment" and the manager class's simple name.
                b0 beginTransaction = new n.o.a.a(supportFragmentManager);
                beginTransaction.m(R.anim.material_slide_in, 0, 0, R.anim.material_slide_out);
                beginTransaction.i(R.id.fl_detail_content, multipleTypeMaterialManagerFragment, "singleFragment", 1);
                beginTransaction.d(MultipleTypeMaterialManagerFragment.class.getSimpleName());
                beginTransaction.f();
                return;
            default:
                throw null;
        }
    }
}
