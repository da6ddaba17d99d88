/*
 * Contract for objects that free their resources through release().
 */
package app.ad.listener

interface Releasable {
    fun release()
}
