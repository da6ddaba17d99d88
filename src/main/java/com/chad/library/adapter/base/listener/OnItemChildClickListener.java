/*
 * Callback for a click on a child view of a list item, with adapter and position.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildClickListener {
  void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
