/*
 * Keeps one shared list of callbacks and, on dispatch, calls each one's onEvent in the order they
 * were added; the list is a plain ArrayList with no locking.
 */
package app.event

class CallbackRegistry {
    interface Callback {
        fun onEvent()
    }

    companion object {
        val instance: CallbackRegistry? = null
        val listeners = ArrayList<Callback>()

        fun dispatch() {
            for (listener in listeners) {
                listener.onEvent()
            }
        }
    }
}
