package com.brisario.mobileprotect

/**
 * A value of -1 means the resource ID is unset; init rejects -1 for mobileProtectXmlConfigResId
 * unless mobileProtectConfiguration is given.
 */
data class InitConfig(
    val mobileProtectXmlConfigResId: Int = -1,
    val trustkitXmlConfigResId: Int = -1,
    val mobileProtectConfiguration: MobileProtectConfiguration? = null,
    val invokeProtectionCallbackOnMainThread: Boolean = true
)
