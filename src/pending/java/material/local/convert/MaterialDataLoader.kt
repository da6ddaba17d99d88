package material.local.convert

import com.sysalor.material.data.local.MaterialLocalDataByNormal
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class MaterialDataLoader<T>(private val items: List<*>?) : ObservableOnSubscribe<String> {
    /**
     * Emits one JSON string, then completes; a null items list is passed through as is.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        emitter.onNext(
            MaterialLocalDataByNormal.getInstance()
                .getPackagesJson(items)
        )
        emitter.onComplete()
    }
}
