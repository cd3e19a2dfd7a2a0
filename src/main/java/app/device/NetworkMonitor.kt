/*
 * Holds the default network's state, which a NetworkStateCallback registered at construction keeps
 * updated. If the connectivity service is unavailable, nothing is registered and the fields stay
 * at 3 and false.
 */
package app.device

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

internal class NetworkMonitor(application: Application) {
    // 1 = Wi-Fi, 2 = cellular, 3 = no network
    var networkType = 3
    var connected = false

    init {
        val callback = NetworkStateCallback(this)
        val connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.registerDefaultNetworkCallback(callback)
    }

    companion object {
        fun resolveTransport(
            monitor: NetworkMonitor,
            capabilities: NetworkCapabilities,
        ): Int =
            when {
                // Wi-Fi is checked first, so capabilities listing both Wi-Fi and cellular resolve
                // to 1.
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) ->
                    1
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
                else -> 3
            }
    }
}
