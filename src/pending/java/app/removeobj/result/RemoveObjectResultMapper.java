/*
 * Casts its argument to l, hands it to RemoveObjectRepository.passThrough and returns that same
 * object, so a non-l argument fails with ClassCastException; the single instance holds no state.
 */
package app.removeobj.result;

import com.sysalor.aiservice.repository.removeobj.RemoveObjectRepository;

import q.a.b0.h;
import q.a.l;

@SuppressWarnings("Convert2Lambda")
public final class RemoveObjectResultMapper implements h {
    public static final RemoveObjectResultMapper INSTANCE = new RemoveObjectResultMapper();

    private RemoveObjectResultMapper() {}

    @Override
    public final Object apply(Object o) {
        l bitmapObservable = (l) o;
        RemoveObjectRepository.passThrough(bitmapObservable);
        return bitmapObservable;
    }
}
