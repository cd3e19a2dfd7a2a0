package app.net

/**
 * Client types sent as Q_CLIENTTYPE and stored under "PririmexClientType". Type ids count from 1.
 */
enum class Clients(val typeName: String) {
    ANDROID("DXAMobileAndroid"),
    REACT_NATIVE("DXAMobileAndroidReactNative"),
    UNKNOWN("DXAMobileUnknown");

    companion object {
        fun nameOf(typeId: Int): String = values()[typeId - 1].typeName
    }
}
