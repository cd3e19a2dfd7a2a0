/*
 * Watches for an attached debugger and flags debuggable builds, reporting each finding through
 * SdkEvent. protectFromDebug starts a background IO coroutine that checks for a debugger every 500
 * ms and never stops on its own. Each time a debugger is seen, it hands shouldBlock to
 * CrashHelper. shouldBlock is taken from this item's entry in the MobileProtect config.
 * checkDebugEnabledApk is a one-time check that only logs and returns its result.
 */
package com.brisario.mobileprotect.protection

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Debug
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.model.CallbackEvent
import com.brisario.mobileprotect.model.SdkEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object DebuggerProtection : ProtectionItem() {
    override val protectionItem: String = MobileProtectConfig.DEBUGGER_PROTECTION

    fun protectFromDebug(appContext: Application) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // This flag keeps a debugger that stays attached to a single detection event, while
            // the blocked event and the CrashHelper call repeat on every pass.
            var isDetectionLogged = false
            while (true) {
                if (Debug.isDebuggerConnected()) {
                    if (!isDetectionLogged) {
                        SdkEvent.logNewEvent("DEBUGGING_ATTEMPT_DETECTED", null, appContext, CallbackEvent.DEBUGGER_PROTECTION)
                        isDetectionLogged = true
                    }

                    if (shouldBlock) {
                        SdkEvent.logNewEvent("DEBUGGING_ATTEMPT_BLOCKED", null, appContext, CallbackEvent.DEBUGGER_PROTECTION)
                    }
                    CrashHelper.crashIfNeeded(protectionItem, shouldBlock)
                }
                delay(500L)
            }
        }
    }

    fun checkDebugEnabledApk(appContext: Application): Boolean {
        // FLAG_DEBUGGABLE is bit 0x2, so flags of 0x3 masked give 2, which is non-zero and returns
        // true.
        val isDebuggable = (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        if (isDebuggable) {
            SdkEvent.logNewEvent("DEBUG_ENABLED_APK", null, appContext, CallbackEvent.DEBUG_ENABLED_APK)
        }

        return isDebuggable
    }
}
