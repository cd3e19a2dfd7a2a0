// Test stand-in for the optional antifraud module: MobileProtect finds it by name and starts it.
package com.brisario.mobileprotect_antifraud

object Antifraud {
    @JvmStatic
    fun initializeAntiFraud() {}
}
