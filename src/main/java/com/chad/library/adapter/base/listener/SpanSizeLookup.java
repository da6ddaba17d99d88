/*
 * Returns the grid span size for an item, from its view type and position.
 */
package com.chad.library.adapter.base.listener;

import androidx.recyclerview.widget.GridLayoutManager;

public interface SpanSizeLookup {
  int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position);
}
