/*
 * Feeds default-network callbacks into a NetworkMonitor: availability and loss toggle connected,
 * and each capabilities change recomputes networkType. Loss leaves networkType at its last value.
 */
package app.device

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class NetworkStateCallback(val monitor: NetworkMonitor) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        monitor.connected = true
    }

    override fun onLost(network: Network) {
        monitor.connected = false
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        monitor.networkType = NetworkMonitor.resolveTransport(monitor, networkCapabilities)
    }
}
