/*
 * Callback for a long click on a child view of a list item, returning a boolean.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildLongClickListener {
  boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
}
