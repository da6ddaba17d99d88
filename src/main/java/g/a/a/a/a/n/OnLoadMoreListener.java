package g.a.a.a.a.n;

/**
 * Takes no arguments, so the listener has to keep any paging state itself.
 */
public interface OnLoadMoreListener {
  void onLoadMore();
}
