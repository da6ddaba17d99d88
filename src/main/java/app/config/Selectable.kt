/*
 * Lets an item report whether it is currently selected.
 */
package app.config

interface Selectable {
    fun isSelected(): Boolean
}
