/*
 * Loads feature settings from an XML resource, keyed by a fixed set of feature names, and then
 * optionally sets up certificate pinning through TrustKit. The companion object registers every
 * known name with its default state in the shared configMap. Each instance copies that map, and
 * initFromXml replaces the entries named in the XML and records the AUTH_TOKEN key. Callers should
 * read individualConfigMap and mobileProtectApiKey after initFromXml returns.
 */
package com.brisario.mobileprotect

import android.content.Context
import com.brisario.android.trustkit.TrustKit
import org.xmlpull.v1.XmlPullParser

class MobileProtectConfig(private val context: Context) {

    /** A copy, so parsed configs do not replace the defaults in the shared configMap. */
    val individualConfigMap: HashMap<String, IndividualConfig> = HashMap(configMap)
    /**
     * Stays empty until initFromXml meets an AUTH_TOKEN tag.
     */
    var mobileProtectApiKey = ""
        private set

    companion object {
        /**
         * Must stay declared before the createKey calls, since companion properties initialise in
         * declaration order and createKey writes into this map.
         */
        val configMap = HashMap<String, IndividualConfig>()

        /**
         * Returns the name it registers, so each constant below both holds a tag name and seeds
         * configMap. Defaults are disabled except where true is passed, as for the two coverage
         * metrics keys.
         */
        private fun createKey(key: String, isEnabled: Boolean = false): String {
            val config = IndividualConfig(key, isEnabled)
            configMap[config.configName] = config
            return key
        }

        @JvmField val CLIPBOARD: String = createKey("Pasteboard")
        @JvmField val CAMERA: String = createKey("Camera")
        @JvmField val DATA_AT_REST_CHECK: String = createKey("DataAtRestCheck")
        @JvmField val DEBUGGER_PROTECTION: String = createKey("DebuggerDetection")
        @JvmField val DEVICE_IDENTIFIERS: String = createKey("DeviceIdentifiers")
        @JvmField val DEVICE_LOCATION: String = createKey("DeviceLocation")
        @JvmField val EXIF_LOCATION: String = createKey("ExifLocation")
        @JvmField val ROOT_DETECTION: String = createKey("RootDetection")
        @JvmField val TAPJACKING_PROTECTION: String = createKey("TapJackingProtection")
        @JvmField val SCREENCAST_PROTECTION: String = createKey("ScreenCastingProtection")
        @JvmField val VERIFY_APPS: String = createKey("VerifyApps")
        @JvmField val PHOTO_ACCESS: String = createKey("PhotoAccess")
        @JvmField val VIDEO_ACCESS: String = createKey("VideoAccess")
        @JvmField val DOWNLOAD_ACCESS: String = createKey("DownloadAccess")
        @JvmField val CALENDAR_ACCESS: String = createKey("CalendarAccess")
        @JvmField val CONTACTS: String = createKey("Contacts")
        @JvmField val WEBVIEWS: String = createKey("Webviews")
        @JvmField val TLS_PROVIDER_SECURITY: String = createKey("TLSProviderSecurity")
        @JvmField val TAMPER_DETECTION: String = createKey("TamperDetection")
        @JvmField val CHEATING_DETECTION: String = createKey("CheatingDetection")
        @JvmField val HEALTH_ACCESS: String = createKey("HealthAccess")
        @JvmField val MICROPHONE_ACCESS: String = createKey("MicrophoneAccess")
        @JvmField val COVERAGE_METRICS: String = createKey("CoverageMetrics", true)
        @JvmField val ACTIVITY_COVERAGE_METRICS: String = createKey("ActivityCoverageMetrics", true)
        @JvmField val EMULATOR_PROTECTION: String = createKey("EmulatorProtection")
        @JvmField val DYNAMIC_OBFUSCATION: String = createKey("DynamicObfuscation")
        @JvmField val VIRTUAL_PRIVATE_NETWORK: String = createKey("VirtualPrivateNetwork")
    }

    /**
     * Tracks the config block currently open. Enabled and Exception tags count only inside such a
     * block, and unknown tags are ignored. For example, <Camera><Enabled>"true"</Enabled></Camera>
     * builds a new Camera config, strips the quotes, sets isEnabled to true and stores the config
     * at </Camera>.
     */
    fun initFromXml(xmlResId: Int, networkSecurityConfigResId: Int) {
        val xmlParser = context.resources.getXml(xmlResId)
        var eventType = xmlParser.eventType
        var currentConfig: IndividualConfig? = null
        val configNameToSearch: Set<String> = individualConfigMap.keys

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG
            ) {
                val tagName = xmlParser.name
                if (tagName.equals("AUTH_TOKEN")) {
                    mobileProtectApiKey = readApiKey(sanitise(xmlParser.nextText()))
                } else if (tagName in configNameToSearch) {
                    // New individual config found
                    currentConfig = IndividualConfig(tagName)
                } else if (tagName.equals("Enabled")) {
                    if (currentConfig != null) {
                        // toBoolean gives true only for "true" in any letter case, so any other
                        // text sets false.
                        currentConfig.isEnabled = sanitise(xmlParser.nextText()).toBoolean()
                    }
                } else if (tagName.equals("Exception") || tagName.equals("Exceptions")) {
                    if (currentConfig != null) {
                        currentConfig.exceptionList.add(sanitise(xmlParser.nextText()))
                    }
                }
            }
            // The parsed object replaces the whole registered entry. A flag that the XML block
            // leaves out takes IndividualConfig's constructor default, not the value registered by
            // createKey.
            if (eventType == XmlPullParser.END_TAG && xmlParser.name in configNameToSearch &&
                !currentConfig?.configName.isNullOrBlank()
            ) {
                if (currentConfig != null) {
                    individualConfigMap[currentConfig.configName] = currentConfig
                }
                currentConfig = null
            }
            eventType = xmlParser.next()
        }
        xmlParser.close()
        // Runs after the whole document is read, so TrustKit gets the AUTH_TOKEN key, or the empty
        // string if there was none.
        initNetworkSecurityConfigForTrustKit(networkSecurityConfigResId)
    }

    private fun initNetworkSecurityConfigForTrustKit(networkConfigResId: Int) {
        // -1 means no network security config was given, so TrustKit is not initialised.
        if (networkConfigResId != -1)
            TrustKit.initializeWithNetworkSecurityConfiguration(
                context,
                mobileProtectApiKey,
                networkConfigResId
            )
    }

    private fun readApiKey(s: String): String {
        if (s.startsWith("@string")) {
            val stringResourceKey = s.split("/")[1]
            return context.getString(
                context.resources.getIdentifier(
                    stringResourceKey, "string", context.packageName
                )
            )
        }
        return s
    }

    /**
     * Removes every double quote, so "abc" becomes abc.
     */
    private fun sanitise(s: String): String {
        return Regex("\"").replace(s, "")
    }
}
