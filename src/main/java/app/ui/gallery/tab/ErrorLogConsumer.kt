package app.ui.gallery.tab

import io.reactivex.functions.Consumer

/**
 * Consumer: Print the error logs.
 */
class ErrorLogConsumer<T> : Consumer<Any> {

  /**
   * The input must be a Throwable. Any other value throws a ClassCastException.
   */
  override fun accept(throwable: Any) {
    (throwable as Throwable).printStackTrace()
  }

  companion object {

    @JvmField
    val instance: ErrorLogConsumer<Any> = ErrorLogConsumer()
  }
}
