/*
 * Three callbacks for a view holder drag: when it starts, on each move with source and target
 * positions, and when it ends.
 */
package com.chad.library.adapter.base.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemDragListener {
  void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

  void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

  void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
