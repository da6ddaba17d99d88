/*
 * Binds sky-replacement items to RecyclerView rows of three types. Type 1 uses its own layout and
 * only gets margins, while types 2 and 3 share a material layout bound with title, selection
 * overlay, download and progress state, lock badge and icon. Horizontal margins depend on the
 * row's position, with edgeMargin on the outer side of the first and last rows. Selection is kept
 * to one item: both select methods mark the target and clear any other selected bean, either by
 * rebinding holders directly or by notifying item changes.
 */
package com.sysalor.editor.replacesky.adapter;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sysalor.editor.EditorLib;
import com.sysalor.editor.R;
import com.sysalor.editor.adapter.viewholder.BaseViewHolderExpanKt;
import com.sysalor.editor.bean.MaterialLoadSealedKt;
import com.sysalor.editor.replacesky.bean.ReplaceSkyBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReplaceSkyAdapter extends BaseMultiItemQuickAdapter<ReplaceSkyBean, BaseViewHolder> implements LoadMoreModule {
    /**
     * Outer margin for the first and last rows; defaults to x64 and is replaced by the second
     * constructor.
     */
    public int edgeMargin = (int) EditorLib.getContext().getResources().getDimension(R.dimen.x64);
    public final float cornerRadius = EditorLib.getContext().getResources().getDimension(R.dimen.x27);

    public ReplaceSkyAdapter(@Nullable List<ReplaceSkyBean> data) {
        super(data);

        // Types 2 and 3 deliberately share one layout and are told apart only inside convert.
        addItemType(1, R.layout.e_rv_item_replacesky_line);
        addItemType(2, R.layout.e_rv_item_replacesky_material);
        addItemType(3, R.layout.e_rv_item_replacesky_material);
    }

    public ReplaceSkyAdapter(@Nullable List<ReplaceSkyBean> data, @DimenRes int edgeMargin) {
        this(data);
        // this(data) runs first, so the field initializer's value is overwritten here with the
        // given dimension.
        this.edgeMargin = (int) EditorLib.getContext().getResources().getDimension(edgeMargin);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, ReplaceSkyBean item) {
        int titleDrawableColor;
        // The overlay is transparent only for a downloaded, unselected item; otherwise it is black
        // at alpha 0xA6 (about 65 %).
        if (item.isExists() && !item.getSelect()) {
            titleDrawableColor = Color.TRANSPARENT;
        } else {
            titleDrawableColor = Color.parseColor("#A6000000");
        }

        int defaultMargin = (int) getContext().getResources().getDimension(R.dimen.x3);
        // The cast assumes the item view sits in a RecyclerView; its margins are set on every bind
        // because holders are recycled across positions.
        ViewGroup.MarginLayoutParams iconRecyclerViewLayoutParams = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        // Position 0 is checked first, so in a one-item list that item gets edgeMargin at the
        // start and defaultMargin at the end.
        if (helper.getAdapterPosition() == 0) {
            iconRecyclerViewLayoutParams.setMarginStart(edgeMargin);
            iconRecyclerViewLayoutParams.setMarginEnd(defaultMargin);
        } else if (helper.getAdapterPosition() == getData().size() - 1) {
            iconRecyclerViewLayoutParams.setMarginStart(defaultMargin);
            iconRecyclerViewLayoutParams.setMarginEnd(edgeMargin);
        } else {
            // Middle rows of type 1 get the wider x16 spacing on both sides; other middle rows get
            // x3.
            if (item.getItemType() == 1) {
                int margin = (int) getContext().getResources().getDimension(R.dimen.x16);
                iconRecyclerViewLayoutParams.setMarginStart(margin);
                iconRecyclerViewLayoutParams.setMarginEnd(margin);
            } else {
                iconRecyclerViewLayoutParams.setMarginStart(defaultMargin);
                iconRecyclerViewLayoutParams.setMarginEnd(defaultMargin);
            }
        }

        switch (item.getItemType()) {
            case 1:
                break;
            case 2:
                // The more icon shows only on a type 2 item that is selected and has getShowPoints
                // set.
                helper.setVisible(R.id.iv_select, item.getSelect() && item.getShowPoints());
                helper.setImageResource(R.id.iv_select, R.drawable.e_ic_more_horiz_black_24dp);
                // falls through to the shared material binding
            default:
                AppCompatImageView appCompatImageView = helper.getView(R.id.iv_icon);
                helper.setText(R.id.tv_title, item.getThemeDescriptionName());
                helper.setTextColor(R.id.tv_title, ContextCompat.getColor(getContext(), item.getSelect() ? R.color.e_white : R.color.e_black));
                helper.setVisible(R.id.cl_status, item.getSelect());
                helper.setVisible(R.id.iv_download, !item.isExists() && !item.isDownloading());
                // Type 3 shares the type 2 layout, so its select icon is hidden explicitly.
                if (item.getItemType() == 3) {
                    helper.setVisible(R.id.iv_select, false);
                }

                BaseViewHolderExpanKt.setTextViewBackgroundDrawable(helper, R.id.tv_title_bg, item.getTitleBgColor(), item.getCornerType(), cornerRadius);
                BaseViewHolderExpanKt.setBackgroundDrawable(helper, R.id.cl_status, titleDrawableColor, item.getCornerType(), cornerRadius);
                helper.setVisible(R.id.progress_bar, item.isDownloading());
                // Every branch of the adLock switch below sets this badge again, so adLock decides
                // its final visibility and image.
                helper.setVisible(R.id.iv_vip_tag, item.isVipMaterial());
                switch (item.getAdLock()) {
                    case 1:
                        helper.setVisible(R.id.iv_vip_tag, true);
                        helper.setImageResource(R.id.iv_vip_tag, R.drawable.e_ic_vip_play_video);
                        break;
                    case 2:
                        helper.setVisible(R.id.iv_vip_tag, true);
                        helper.setImageResource(R.id.iv_vip_tag, R.drawable.e_ic_vip_select);
                        break;
                    default:
                        helper.setVisible(R.id.iv_vip_tag, false);
                        break;
                }

                // Loading is skipped when the item has no icon source; otherwise the icon is
                // center-cropped, then rounded on the item's corners.
                if (item.getIconMaterialLoadSealed() != null) {
                    MaterialLoadSealedKt.loadMaterial(getContext(), item.getIconMaterialLoadSealed())
                            .transform(new CenterCrop(), BaseViewHolderExpanKt.getRoundedCorners(cornerRadius, item.getCornerType()))
                            .into(appCompatImageView);
                }

                break;
        }
    }

    /**
     * Clears every item's selection and redraws the whole list.
     */
    public void resetSelect() {
        for (ReplaceSkyBean replaceSkyBean : getData()) {
            replaceSkyBean.setSelect(false);
        }
        notifyDataSetChanged();
    }

    public void select(int position, RecyclerView recyclerView) {
        // Marks the target bean, rebinds a holder in place through convert, and for any other
        // selected bean clears it, rebinding its holder when one is given or notifying its
        // position when the holder is null.
        BaseViewHolderExpanKt.select(this, recyclerView, position, (bean) -> {
                    bean.setSelect(true);
                    return null;
                },
                (bean, helper) -> {
                    convert(helper, bean);
                    return null;
                },
                (bean, notifyPosition, helper) -> {
                    if (bean.getSelect()) {
                        bean.setSelect(false);
                        if (helper != null) {
                            convert(helper, bean);
                        } else {
                            notifyItemChanged(notifyPosition);
                        }
                    }
                    return null;
                });
    }

    /**
     * Marks position selected, then scans the whole list to clear and redraw any other selected
     * item; an out-of-range position throws from get.
     */
    public void select(int position) {
        getData().get(position).setSelect(true);
        notifyItemChanged(position);
        //去掉已经选中了的
        for (int i= 0;i<getData().size();i++) {
            if(i!=position && getData().get(i).getSelect()) {
                getData().get(i).setSelect(false);
                notifyItemChanged(i);
            }
        }
    }
}
