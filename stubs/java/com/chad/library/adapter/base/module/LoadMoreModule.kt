// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base.module): marker that gives an adapter a BaseLoadMoreModule.
package com.chad.library.adapter.base.module

interface LoadMoreModule
