/*
 * A stateless RxJava Function that discards its argument and always returns null, shared through
 * one static instance.
 */
package app.common.errors;

import io.reactivex.functions.Function;

@SuppressWarnings({ "unused", "Convert2Lambda" })
public final class ThrowableToNullMapper implements Function {
	public static final ThrowableToNullMapper INSTANCE = new ThrowableToNullMapper();

	private ThrowableToNullMapper() {}

	@Override
	public final Object apply(Object throwable) {
		return null;
	}
}
