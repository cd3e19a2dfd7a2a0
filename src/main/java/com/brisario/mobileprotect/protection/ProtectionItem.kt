package com.brisario.mobileprotect.protection

import com.brisario.mobileprotect.IndividualConfig
import com.brisario.mobileprotect.MobileProtect

abstract class ProtectionItem {
    abstract val protectionItem: String

    /**
     * Resolved once on first access. If the global config is null at that moment, it stays null
     * for this object.
     */
    val config: IndividualConfig? by lazy { MobileProtect._config?.individualConfigMap?.get(this.protectionItem) }
    /**
     * False whenever no config entry exists.
     */
    val shouldBlock: Boolean
        get() = config?.isEnabled == true
}
