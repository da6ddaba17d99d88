/*
 * Single callback with no arguments and no result, for a load-more event.
 */
package com.chad.library.adapter.base.listener;

public interface OnLoadMoreListener {
  void onLoadMore();
}
