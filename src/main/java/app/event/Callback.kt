package app.event

/** A screen that reacts to an app event. */
interface Callback {
    fun onEvent()
}
