/*
 * Decides from build properties and two storage paths whether the app runs on an emulator. If it
 * does, a detection event is always logged. A blocked event is logged as well when the inherited
 * shouldBlock flag is set. Both values are then handed to CrashHelper under the emulator
 * protection key. On a device judged not to be an emulator, nothing is logged or passed on.
 */
package com.brisario.mobileprotect.statuschecks

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.model.CallbackEvent
import com.brisario.mobileprotect.model.SdkEvent
import com.brisario.mobileprotect.protection.CrashHelper
import com.brisario.mobileprotect.protection.ProtectionItem
import java.io.File
import java.util.Locale

object EmulatorCheck : ProtectionItem() {

    /**
     * Config key under which this item's settings and crash decision are looked up.
     */
    override val protectionItem: String
        get() = MobileProtectConfig.EMULATOR_PROTECTION

    @JvmStatic
    fun performEmulatorCheck(hostApplication: Application) {
        if (isEmulator()) {
            SdkEvent.logNewEvent(
                "EMULATOR_DETECTED",
                null,
                context = hostApplication,
                callbackEvent = CallbackEvent.EMULATOR_PROTECTION
            )
            // The detection event above is logged whether or not blocking applies, so a blocked
            // run logs both events.
            if (shouldBlock) {
                SdkEvent.logNewEvent(
                    "EMULATOR_BLOCKED",
                    null,
                    context = hostApplication,
                    callbackEvent = CallbackEvent.EMULATOR_PROTECTION
                )
            }

            // Reached only inside the emulator branch, so CrashHelper is never consulted on a
            // device not judged an emulator.
            CrashHelper.crashIfNeeded(protectionItem, shouldBlock)
        }
    }

    /**
     * The checks are joined by short-circuit OR, so the first match returns true and the two file
     * checks run only if every property check fails. Most checks are case-sensitive substring or
     * prefix tests. Only the lines that call lowercase with Locale.ROOT ignore case, which keeps
     * the result the same in every device locale. For example, a PRODUCT of "sdk_gphone64_x86_64"
     * already matches the contains("sdk") test.
     */
    @SuppressLint("HardwareIds")
    private fun isEmulator(): Boolean =
        (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.PRODUCT.contains("emulator") ||
            Build.MODEL.contains("Emulator") ||
            Build.PRODUCT.contains("simulator") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.PRODUCT.contains("sdk_google") ||
            Build.PRODUCT.contains("google_sdk") ||
            Build.PRODUCT.contains("sdk") ||
            Build.PRODUCT.contains("sdk_x86") ||
            Build.PRODUCT.contains("sdk_gphone64_arm64") ||
            Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            Build.HARDWARE.contains("vbox86") ||
            Build.PRODUCT.contains("vbox86p") ||
            Build.MODEL.lowercase(Locale.ROOT).contains("droid4x") ||
            Build.BOARD.lowercase(Locale.ROOT).contains("nox") ||
            Build.BOOTLOADER.lowercase(Locale.ROOT).contains("nox") ||
            Build.HARDWARE.lowercase(Locale.ROOT).contains("nox") ||
            Build.PRODUCT.lowercase(Locale.ROOT).contains("nox") ||
            Build.SERIAL.lowercase(Locale.ROOT).contains("nox") ||
            (Build.BRAND.contains("google") && Build.MANUFACTURER.contains("unknown")) ||
            File("/storage/emulated/0/Android/data/com.bluestacks.settings").exists() ||
            File("/storage/emulated/0/Android/data/com.bluestacks.home").exists()
}
