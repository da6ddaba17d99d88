/*
 * Casts its argument to l, hands it to ServiceCutoutRepository.passThrough and returns that same
 * object, so a non-l argument fails with ClassCastException; the single instance holds no state.
 */
package app.cutout.result;

import com.sysalor.aiservice.repository.cutout.ServiceCutoutRepository;

import q.a.b0.h;
import q.a.l;

@SuppressWarnings("Convert2Lambda")
public final class CutoutResultMapper implements h {
    public static final CutoutResultMapper INSTANCE = new CutoutResultMapper();

    private CutoutResultMapper() {}

    @Override
    public final Object apply(Object o) {
        l cutoutObservable = (l) o;
        ServiceCutoutRepository.passThrough(cutoutObservable);
        return cutoutObservable;
    }
}
