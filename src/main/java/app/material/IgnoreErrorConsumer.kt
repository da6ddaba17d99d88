package app.material

import com.prirara.retouch.bean.user.BaseBean
import io.reactivex.functions.BiConsumer

// Receives either the result or the error (the other one is null) and ignores both
object IgnoreErrorConsumer : BiConsumer<BaseBean, Throwable> {
    /**
     * Because an error callback is present, a failed report never reaches RxJava's global error
     * handler.
     */
    override fun accept(baseBean: BaseBean?, throwable: Throwable?) {}
}
