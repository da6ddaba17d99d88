/*
 * Holds one nullable SharedHolder reference in its companion object.
 */
package app.util.holder

class SharedHolder {
    companion object {
        var instance: SharedHolder? = null
    }
}
