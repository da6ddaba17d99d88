package material.list.action

import io.reactivex.functions.Consumer

/**
 * A shared stateless singleton; it accepts null as well as any Int.
 */
object IntegerIgnoreConsumer : Consumer<Int?> {
    override fun accept(t: Int?) {
        // The emitted value is not used.
    }
}
