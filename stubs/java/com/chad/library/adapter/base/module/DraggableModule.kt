// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base.module): marker that gives an adapter a BaseDraggableModule.
package com.chad.library.adapter.base.module

interface DraggableModule
