// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base.listener): span size per row for a GridLayoutManager (the project's SpanSizeLookup).
package com.chad.library.adapter.base.listener

interface GridSpanSizeLookup : SpanSizeLookup
