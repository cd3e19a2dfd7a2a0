package com.brisario.mobileprotect.protection

import com.brisario.mobileprotect.IndividualConfig
import com.brisario.mobileprotect.MobileProtect

abstract class ProtectionItem {
    abstract val protectionItem: String

    /**
     * Resolved once, on the first access after init (before init, reading it throws), and null
     * when the config holds no entry for this item.
     */
    val config: IndividualConfig? by lazy { MobileProtect._config.individualConfigMap.get(this.protectionItem) }
    /**
     * False whenever no config entry exists.
     */
    val shouldBlock: Boolean
        get() = config?.isEnabled == true
}
