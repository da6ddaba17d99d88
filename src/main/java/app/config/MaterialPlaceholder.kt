/*
 * Two drawable resource ids, where 0 means none is set and callers then skip applying it.
 */
package app.config

data class MaterialPlaceholder(var resIdCorner: Int = 0, var resIdPlaceholder: Int = 0) {

    override fun toString(): String {
        return "MaterialPlaceHolder(placeholderResIdCorner5=$resIdCorner, placeHolder924_354=$resIdPlaceholder)"
    }
}
