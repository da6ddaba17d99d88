package g.a.a.a.a.n;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Returns how many grid spans the item at position, of viewType, takes.
 */
public interface SpanSizeLookup {
  int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position);
}
