package app.device2

import app.net.Clients

/**
 * Kind of client per client type index: 1 for the React Native client, 0 for native ones.
 */
internal object DeviceDetector {
    val byIndex = Clients.values().map { if (it == Clients.REACT_NATIVE) 1 else 0 }
}
