package material.category.select

import io.reactivex.functions.Consumer

/**
 * A stateless singleton that can be shared by any subscription as onError.
 */
object ErrorIgnoreConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // Errors are deliberately ignored.
    }
}
