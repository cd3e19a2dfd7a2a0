/*
 * Builds one metadata event describing the app and device. getDeviceInfo reads the app version
 * name and derives a client type id from stored preferences. It maps that id through
 * DeviceDetector.byIndex to choose an SDK version string, then reads the secure Android ID and
 * Build fields. It packs six MetadataEntry items into a MetadataEventDetails. App version, device
 * ID and the React Native SDK version become "Unknown" when they are unavailable.
 */
package app.device2

import android.app.Application
import android.os.Build
import android.provider.Settings
import app.device.AppBuildConfig
import app.device.PreferencesHolder
import app.dxa.log.DxaLogger
import app.frame.ArrayUtils
import app.model.MetadataEntry
import app.model.MetadataEventDetails
import app.model.MetadataId
import app.net.Clients as ClientTypeNames
import com.pririmex.dxa.LogTag

class DeviceInfoProvider(
    val application: Application,
    val buildConfig: AppBuildConfig
) {
    internal fun getDeviceInfo(): MetadataEventDetails {
        // A null package name or package manager, or a null version name, gives "Unknown".
        val appVersion = application.packageName?.let { packageName ->
            application.packageManager?.getPackageInfo(packageName, 0)?.versionName
        } ?: "Unknown"

        val preferences = PreferencesHolder.preferences
        // Without stored preferences the client type falls back to the third type
        val clientTypeId: Int = if (preferences != null) {
            val clientType = preferences.getString("PririmexClientType", "DXAMobileAndroid")
            // With stored preferences, the first id from ArrayUtils.firstIds(3) whose
            // ClientTypeNames name equals the stored string wins, and no match gives id 1. A
            // missing key is compared as "DXAMobileAndroid".
            ArrayUtils.firstIds(3).find {
                ClientTypeNames.nameOf(it) == clientType
            } ?: 1
        } else {
            3
        }

        // The id goes through ArrayUtils.toIndex before the lookup, and only a looked-up value of
        // 1 takes the React Native branch.
        val sdkVersion = when (DeviceDetector.byIndex[ArrayUtils.toIndex(clientTypeId)]) {
            // RNClient
            1 -> PreferencesHolder.preferences?.getString("PririmexClientRNSdkVersion", null)
                ?.takeIf { it.isNotEmpty() }
                ?: run {
                    // Preferences are read again here, so null preferences, a missing key or an
                    // empty string all log this error and yield "Unknown".
                    DxaLogger.logError(LogTag.SIGNAL, "DXA React Native SDK version is missing")
                    "Unknown"
                }
            // Native
            else -> "0.3.3"
        }

        // A null content resolver or a null ANDROID_ID both give "Unknown".
        val deviceId = application.contentResolver?.let { contentResolver ->
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } ?: "Unknown"
        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        // A release of "14" gives "Android 14".
        val osVersion = "Android " + Build.VERSION.RELEASE

        val metadataValues = listOf(
            MetadataEntry(MetadataId.SDK_VERSION, sdkVersion),
            MetadataEntry(MetadataId.APP_VERSION, appVersion),
            MetadataEntry(MetadataId.DEVICE_ID, deviceId),
            MetadataEntry(MetadataId.DEVICE_MODEL, deviceModel),
            MetadataEntry(MetadataId.PLATFORM, "Android"),
            MetadataEntry(MetadataId.OPERATING_SYSTEM, osVersion)
        )

        return MetadataEventDetails(
            metadataValues
        )
    }
}
