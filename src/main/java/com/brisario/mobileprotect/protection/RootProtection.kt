/*
 * Runs one root check per call. On a rooted device it logs ROOT_BLOCKED only when blocking is
 * enabled, then passes that same shouldBlock value to CrashHelper.
 */
package com.brisario.mobileprotect.protection

import android.app.Application
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.model.SdkEvent
import com.brisario.mobileprotect.statuschecks.IntegrityChecks

object RootProtection : ProtectionItem() {
    override val protectionItem: String = MobileProtectConfig.ROOT_DETECTION

    fun protectFromRoot(appContext: Application) {
        if (IntegrityChecks.isRoot()) {
            if (shouldBlock) {
                SdkEvent.logNewEvent("ROOT_BLOCKED", null, appContext)
            }
            CrashHelper.crashIfNeeded(protectionItem, shouldBlock)
        }
    }
}
