/*
 * Casts its argument to l, hands it to ServiceCartoonRepository.passThrough and returns that same
 * object, so a non-l argument fails with ClassCastException; the single instance holds no state.
 */
package app.cartoon.result;

import com.sysalor.aiservice.repository.cartoon.ServiceCartoonRepository;

import q.a.b0.h;
import q.a.l;

@SuppressWarnings("Convert2Lambda")
public final class CartoonResultMapper implements h {
    public static final CartoonResultMapper INSTANCE = new CartoonResultMapper();

    private CartoonResultMapper() {}

    @Override
    public final Object apply(Object o) {
        l bitmapObservable = (l) o;
        ServiceCartoonRepository.passThrough(bitmapObservable);
        return bitmapObservable;
    }
}
