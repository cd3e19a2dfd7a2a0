package com.brisario.mobileprotect.protection

import android.app.Application
import android.system.Os
import android.system.OsConstants
import android.util.Log
import com.brisario.mobileprotect.MobileProtectConfig

object DynamicObfuscation : ProtectionItem() {

    override val protectionItem: String = MobileProtectConfig.DYNAMIC_OBFUSCATION

    private var appContext: Application? = null

    fun initialize(appContext: Application, mpConfig: MobileProtectConfig) {
        // Only support 4k page size
        if (Os.sysconf(OsConstants._SC_PAGE_SIZE) != 4096L) {
            // On any other page size appContext stays null and the native side is never
            // initialized.
            return
        }
        this.appContext = appContext

        val config = mpConfig.individualConfigMap[MobileProtectConfig.DYNAMIC_OBFUSCATION]
        if (config != null && config.isEnabled) {
            try {
                // Link and native load errors are caught as Throwable, so initialization never
                // throws to the caller.
                nativeInitialize(shouldBlock)
            } catch (e: Throwable) {
                e.printStackTrace()
                // We do use printStackTrace(), but for safety we also log an error so it can potentially
                // be seen in a context where printStackTrace() is not setup
                Log.e(
                    "MP_ANDROID",
                    "Failed to call native function ${e.message}",
                )
            }
        }
    }

    private external fun nativeInitialize(shouldBlock: Boolean)
}
