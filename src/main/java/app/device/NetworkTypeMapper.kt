package app.device

/**
 * Names NetworkMonitor's network types: 1 = Wi-Fi, 2 = cellular, anything else = no network.
 */
internal object NetworkTypeMapper {
    fun toName(networkType: Int): String = when (networkType) {
        1 -> "WIFI"
        2 -> "CELLULAR"
        else -> "NONE"
    }
}
