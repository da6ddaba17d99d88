/*
 * Lets callers ask whether a placement name is allowed or ignored.
 */
package app.ad.listener

interface AdPlacementFilter {
    fun isAllowed(adPlacement: String): Boolean
    fun isIgnored(adPlacement: String): Boolean
}
