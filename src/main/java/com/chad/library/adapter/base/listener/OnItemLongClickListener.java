/*
 * Callback for a long click on a list item, with adapter, view and position, returning a boolean.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemLongClickListener {
  boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
}
