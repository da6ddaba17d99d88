/*
 * Receives the item list before and after a change to the data.
 */
package g.a.a.a.a.k;

import java.util.List;

public interface DataChangeListener<T> {
  void onDataChanged(List<T> before, List<T> after);
}
