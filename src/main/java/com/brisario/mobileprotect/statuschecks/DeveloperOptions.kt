/*
 * Reads two global device settings and logs an event with a matching callback for each one that
 * equals 1. A setting that is absent reads as 0, so it is not reported. The two checks are
 * independent and run in a fixed order: USB debugging first, then developer options. Either one,
 * both or neither may log.
 */
package com.brisario.mobileprotect.statuschecks

import android.content.Context
import android.provider.Settings
import com.brisario.mobileprotect.model.CallbackEvent
import com.brisario.mobileprotect.model.SdkEvent

object DeveloperOptions {
    fun runChecks(context: Context) {
        checkIfAdbIsEnabled(context)
        checkIfDevOptionsEnabled(context)
    }

    private fun checkIfAdbIsEnabled(context: Context) {
        // Checking for the Android USB Debugging Setting
        if (Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1) {
            SdkEvent.logNewEvent(
                "USB_DEBUGGING_ON",
                null,
                context = context,
                callbackEvent = CallbackEvent.USB_DEBUGGING_ON
            )
        }
    }

    /**
     * Only the exact value 1 counts as enabled.
     */
    private fun checkIfDevOptionsEnabled(context: Context) {
        // Checking for the Android Developer Options Setting
        if (Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                0
            ) == 1
        ) {
            SdkEvent.logNewEvent(
                "DEVELOPER_OPTIONS_ON",
                null,
                context = context,
                callbackEvent = CallbackEvent.DEVELOPER_OPTIONS_ON
            )
        }

    }

}
