package app.base.core.listener

/**
 * Told when connectivity changes: true for a connected Wi-Fi or mobile network, false when there
 * is no active network.
 */
interface NetworkChangeListener {
    fun onNetworkChanged(isConnected: Boolean)
}
