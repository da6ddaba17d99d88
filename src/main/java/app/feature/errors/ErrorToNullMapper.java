/*
 * Discards whatever value it is applied to and returns null; the private constructor leaves the
 * static instance as the only one.
 */
package app.feature.errors;

import io.reactivex.functions.Function;

@SuppressWarnings({ "unused", "Convert2Lambda", "NullableProblems" }) public final class ErrorToNullMapper
    implements Function {
  public static final ErrorToNullMapper INSTANCE = new ErrorToNullMapper();

  private ErrorToNullMapper() {}

  @Override public final Object apply(Object throwable) {
    return null;
  }
}
