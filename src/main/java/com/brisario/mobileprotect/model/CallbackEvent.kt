package com.brisario.mobileprotect.model

/**
 * The detections that hand their event on to the registered protection callback.
 */
enum class CallbackEvent {
    DEBUGGER_PROTECTION,
    DEBUG_ENABLED_APK,
    TAMPER_DETECTION,
    SELINUX_DISABLED,
    ROOT_DETECTED,
    RUNNING_AS_ROOT,
    UNLOCKED_BOOTLOADER_DETECTED,
    EMULATOR_PROTECTION,
    USB_DEBUGGING_ON,
    DEVELOPER_OPTIONS_ON;

    val eventName: String
        get() = name
}
