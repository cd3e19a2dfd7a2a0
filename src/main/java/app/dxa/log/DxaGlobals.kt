/*
 * Holds shared context for remote logging and sends sampled log messages with it. Callers set the
 * nullable fields, and log then works on an IO coroutine. There it merges the message, tag, caller
 * properties, network, project and session values and clientInfo into one map. It serializes that
 * map with Gson and posts it through logService. Failed posts are reported to DxaLogger locally
 * only, never back into log.
 */
package app.dxa.log

import android.os.Build
import app.device.AppBuildConfig
import app.device.NetworkMonitor
import app.device.NetworkTypeMapper
import app.device.PreferencesHolder
import app.frame.ArrayUtils
import app.net.ApiException
import app.net.SessionReplayClient
import app.net.Clients as ClientTypeNames
import com.google.gson.GsonBuilder
import com.pririmex.dxa.LogTag
import java.io.IOException
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object DxaGlobals {
    /**
     * Each stays null until assigned; log reads them inside its coroutine, using 3 or "unknown"
     * for missing values, and posts nothing while logService is null.
     */
    var networkInfo: NetworkMonitor? = null
    var sdkInfo: AppBuildConfig? = null
    var logService: SessionReplayClient? = null
    var projectData: ProjectData? = null
    var sessionData: SessionData? = null

    val gson = GsonBuilder().create()


    /**
     * Store per-run context information in our logs to be able to identify
     * the device/client we were running from. Read at each log, so values set after start-up count.
     */
    val clientInfo get() = mapOf(
        "clientSource" to "dxa-mobile",
        "clientType" to ClientTypeNames.nameOf(
            PreferencesHolder.sharedPreferences?.let { preferences ->
                val storedType = preferences.getString(
                    "PririmexClientType", "DXAMobileAndroid"
                )
                // turn the previously stored string into an int
                ArrayUtils.firstIds(3).firstOrNull {
                    // The first id from ArrayUtils.firstIds(3) whose name equals the stored string
                    // wins; no match gives 1, and absent preferences give 3.
                    ClientTypeNames.nameOf(it) == storedType
                } ?: 1
            } ?: 3
        ),
        "clientDxaVersion" to (if (sdkInfo != null) "0.3.3" else "null"),
        "deviceOsVersion" to Build.VERSION.SDK_INT.toString(),
        "deviceName" to Build.MANUFACTURER + "_" + Build.MODEL,
        "clientReactNativeVersion" to (PreferencesHolder.sharedPreferences?.getString(
            "PririmexClientRNVersion",
            null
        ) ?: "unknown"),
        "clientDaldeVanVersion" to (PreferencesHolder.sharedPreferences?.getString(
            "PririmexClientRNSdkVersion",
            null
        ) ?: "unknown"),
    )

    /**
     * nextInt(100) yields 0 to 99 and 0 to 20 pass, so about 21 in 100 calls are sent unless
     * alwaysSend is true.
     */
    fun log(
        logLevel: LogLevel,
        logTag: LogTag,
        message: String,
        properties: Map<String, String> = mapOf(),
        alwaysSend: Boolean = false
    ) {
        // Only a random sample of the messages is sent, unless alwaysSend is set.
        if (alwaysSend || Random.nextInt(100) <= 20) {
            // A fresh scope on Dispatchers.IO lets log return at once, and callers never see
            // whether the post worked.
            CoroutineScope(Dispatchers.IO).launch {
                val logProperties = mutableMapOf<String, Any>(
                    "logMessage" to message,
                    "logTag" to logTag
                )
                // Later putAll calls win on equal keys: caller properties can replace logMessage
                // or logTag, and context added below replaces same-named caller keys.
                logProperties.putAll(properties)
                // A missing network type and a type of 0 both become 3 before being named.
                val otherProperties = mapOf<String, Any>(
                    "networkType" to NetworkTypeMapper.toName(
                        (networkInfo?.networkType ?: 3)
                            .let { if (it == 0) 3 else it }),
                    "projectId" to (projectData?.projectId ?: "unknown"),
                    "brandId" to (projectData?.brandId ?: "unknown"),
                    "brandDc" to (sessionData?.brandDc ?: "unknown"),
                    "sessionId" to (sessionData?.sessionId ?: "unknown"),
                )
                logProperties.putAll(otherProperties)
                logProperties.putAll(clientInfo)
                val logJson = gson.toJson(logProperties)

                try {
                    logService?.postLog(logJson, logLevel.value)
                } catch (e: ApiException) {
                    // reportInProduction is false, so a failed post reaches only Logcat and
                    // listeners rather than triggering another post.
                    DxaLogger.logError(
                        LogTag.NETWORK,
                        "Failed to post log message: Error during message post.",
                        e,
                        reportInProduction = false
                    )
                } catch (e: IOException) {
                    DxaLogger.logError(
                        LogTag.NETWORK,
                        "Failed to post log message: No internet.",
                        e,
                        reportInProduction = false
                    )
                }
            }
        }
    }
}
