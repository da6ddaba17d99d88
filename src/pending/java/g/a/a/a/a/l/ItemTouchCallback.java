package g.a.a.a.a.l;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.R;

import g.a.a.a.a.a.c;
import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

import n.z.a.p_2;

/**
 * Drag handling for the items of adapter c. Swiping is turned off, and the special view types
 * below are never moved.
 */
public class ItemTouchCallback extends p_2.d {
  public c adapter;

  /**
   * getMoveThreshold and getSwipeThreshold return these values unchanged, for every holder.
   */
  public float moveThreshold = 0.1f;
  public float swipeThreshold = 0.7f;
  // UP | DOWN | LEFT | RIGHT
  public int dragFlags = 15;
  // END
  public int swipeFlags = 32;

  public ItemTouchCallback(c adapter) {
    this.adapter = adapter;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // We don't support dragging and swiping items with the following view types.
    if (isFixedViewType(viewHolder)) {
      // Zero flags in both directions make the fixed view types immovable.
      return makeMovementFlags(0, 0);
    }

    return makeMovementFlags(dragFlags, swipeFlags);
  }

  /**
   * This is checked before every drag, swipe, draw and clear step, so the fixed types never get
   * the support tags set.
   */
  public final boolean isFixedViewType(RecyclerView.ViewHolder viewHolder) {
    int type = viewHolder.getItemViewType();
    // Special view types of the adapter that are never dragged or swiped.
    return type == 268435729
        || type == 268436002
        || type == 268436275
        || type == 268436821;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    if (adapter != null) {
      // Long-press dragging follows the adapter's a flag. With no adapter it stays off.
      return adapter.a;
    }
    return false;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    // Swiping is never enabled.
    return false;
  }

  @Override
  public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
    return swipeThreshold;
  }

  @Override
  public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
    return moveThreshold;
  }

  /**
   * The user interaction is over, we will set ItemView's drag and swipe tags as false
   */
  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);

    // We don't support dragging and swiping items with the following view types.
    // So there is no need to carry out the sequent procedures.
    if (isFixedViewType(viewHolder)) {
      return;
    }

    // The tag is null on views that were never dragged, so it is checked for null before it is
    // unboxed.
    if (viewHolder.itemView.getTag(R.id.BaseQuickAdapter_dragging_support) != null
        && (boolean) viewHolder.itemView.getTag(R.id.BaseQuickAdapter_dragging_support)) {
      if (adapter != null) {
        OnItemDragListener listener = adapter.f;
        if (listener != null) {
          listener.onItemDragEnd(viewHolder, adapter.a(viewHolder));
        }
      }
      // Resetting the tag means a recycled view does not report a second drag end.
      viewHolder.itemView.setTag(R.id.BaseQuickAdapter_dragging_support, false);
    }
    if (viewHolder.itemView.getTag(R.id.BaseQuickAdapter_swiping_support) != null
        && (boolean) viewHolder.itemView.getTag(R.id.BaseQuickAdapter_swiping_support)) {
      viewHolder.itemView.setTag(R.id.BaseQuickAdapter_swiping_support, false);
    }
  }

  /**
   * An action has just started, we will mark the ItemView as dragged or swiped according to state.
   */
  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // 2: drag
    if (actionState == 2 && !isFixedViewType(viewHolder)) {
      // The drag start is reported before the tag is set. clearView reports the end only while the
      // tag is true, so each start gets at most one end.
      if (adapter != null) {
        OnItemDragListener listener = adapter.f;
        if (listener != null) {
          listener.onItemDragStart(viewHolder, adapter.a(viewHolder));
        }
      }
      // Mark the item as being dragged
      viewHolder.itemView.setTag(R.id.BaseQuickAdapter_dragging_support, true);

    // 1: swipe
    } else if (actionState == 1 && !isFixedViewType(viewHolder)) {
      // Mark the item as being swiped
      viewHolder.itemView.setTag(R.id.BaseQuickAdapter_swiping_support, true);
    }
    super.onSelectedChanged(viewHolder, actionState);
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    if (isFixedViewType(viewHolder)) {
      return;
    }

    if (adapter != null) {
      int position = adapter.a(viewHolder);
      // Nothing is removed unless adapter.b accepts the position.
      if (adapter.b(position)) {
        adapter.h.getData().remove(position);
        adapter.h.notifyItemRemoved(viewHolder.getAdapterPosition());
      }
    }
  }

  @Override
  public void onChildDrawOver(
      Canvas canvas,
      RecyclerView recyclerView,
      RecyclerView.ViewHolder viewHolder,
      float dX,
      float dY,
      int actionState,
      boolean isCurrentlyActive) {
    super.onChildDrawOver(
        canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

    // 1: swipe
    if (actionState == 1 && !isFixedViewType(viewHolder)) {
      View itemView = viewHolder.itemView;
      canvas.save();

      final boolean swipingToRight = dX > 0;

      if (swipingToRight) {
        canvas.clipRect(
            itemView.getLeft(), itemView.getTop(), itemView.getLeft() + dX,
            itemView.getBottom());
        canvas.translate((float) itemView.getLeft(), (float) itemView.getTop());
      } else {
        canvas.clipRect(
            itemView.getRight() + dX, itemView.getTop(), itemView.getRight(),
            itemView.getBottom());
        canvas.translate((float) (itemView.getRight() + dX), (float) itemView.getTop());
      }
      canvas.restore();
    }
  }

  /**
   * Only when the type of ViewHolder is same(itemViewType), they will swap
   */
  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
      RecyclerView.ViewHolder target) {
    // A move is allowed only between holders of the same view type.
    return source.getItemViewType() == target.getItemViewType();
  }

  @Override
  public void onMoved(
      RecyclerView recyclerView,
      RecyclerView.ViewHolder viewHolder,
      int fromPos,
      RecyclerView.ViewHolder target,
      int toPos,
      int x,
      int y) {
    super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    if (adapter != null) {
      int from = adapter.a(viewHolder);
      int to = adapter.a(target);
      if (adapter.b(from) && adapter.b(to)) {
        // Move the item step by step to keep the order of the others
        if (from < to) {
          for (int i = from; i < to; i++) {
            List data = adapter.h.getData();
            Collections.swap(data, i, i + 1);
          }
        } else {
          for (int i = from; i > to; i--) {
            List data = adapter.h.getData();
            Collections.swap(data, i, i - 1);
          }
        }
        // This is notified with the holders' adapter positions after the list has already been
        // rearranged.
        adapter.h.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
      }
      // This fires even when adapter.b rejected a position and no swap took place.
      OnItemDragListener listener = adapter.f;
      if (listener != null) {
        listener.onItemDragMoving(viewHolder, from, target, to);
      }
    }
  }
}
