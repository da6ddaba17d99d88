/*
 * Binds each item of a list of color strings to a row by setting the color of the GradientDrawable
 * that backs the row's iv_color view.
 */
package com.prirara.retouch.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.touchretouch.remove.photoretouch.retouch.R;

import java.util.List;

public class ColorListAdapter extends BaseQuickAdapter {

    public ColorListAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Object s) {
        // This cast sits outside the try, so a non-String item throws. A bad color string or a
        // non-GradientDrawable background is caught below, and the row keeps its earlier color.
        String color = (String) s;
        try {
            GradientDrawable gradientDrawable = (GradientDrawable) helper.getView(R.id.iv_color).getBackground();
            gradientDrawable.setColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
