package material.local.convert

import com.sysalor.material.data.local.MaterialLocalDataByNormal
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class MaterialDataLoader(private val items: List<Int>) : ObservableOnSubscribe<String> {
    /**
     * Emits one JSON string, then completes; the category ids are passed through as is.
     */
    override fun subscribe(emitter: ObservableEmitter<String>) {
        emitter.onNext(
            MaterialLocalDataByNormal.getInstance()
                .getPackagesJson(items)
        )
        emitter.onComplete()
    }
}
