/*
 * Detects an active VPN by checking the active network's capabilities every 500 ms in a background
 * IO coroutine started by run. Without ACCESS_NETWORK_STATE, no checking starts at all. On the
 * first VPN it finds, it logs events, passes shouldBlock to CrashHelper and stops checking.
 */
package com.brisario.mobileprotect.protection

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.model.SdkEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object VirtualPrivateNetwork : ProtectionItem() {
    override val protectionItem: String = MobileProtectConfig.VIRTUAL_PRIVATE_NETWORK

    fun run(appContext: Application) {
        if (ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.ACCESS_NETWORK_STATE,
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // If we don't have the needed permission, just don't check VPN
            return
        }

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            while (true) {
                // Having no active network gives null capabilities and so false, and any thrown
                // error also counts as no VPN, so the loop simply tries again after 500 ms.
                val isVpnActive = try {
                    val connectivityManager =
                        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                        ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
                } catch (e: Throwable) {
                    // If for some reason we can't check, treat it as no VPN
                    false
                }

                if (isVpnActive) {
                    SdkEvent.logNewEvent("VPN_DETECTED", null, appContext)

                    if (shouldBlock) {
                        SdkEvent.logNewEvent("VPN_BLOCKED", null, appContext)
                    }
                    CrashHelper.crashIfNeeded(protectionItem, shouldBlock)
                    // Leaves the loop after the first detection, so a VPN that is later switched
                    // off and on again is not reported a second time.
                    break
                }

                delay(500L)
            }
        }
    }
}
