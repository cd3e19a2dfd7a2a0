/*
 * Clears the primary clipboard a set delay after each clipboard change, but only when the
 * clipboard entry in the config map is present and enabled. Nothing happens until init runs: it
 * stores the delay and, if enabled, registers the change listener. Each change cancels the pending
 * Timer and starts a new one, so only the countdown from the latest change fires. When that
 * countdown fires, the clip is cleared and an event is logged, and any failure is logged rather
 * than thrown.
 */
package com.brisario.mobileprotect.remediations

import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import com.brisario.mobileprotect.IndividualConfig
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.model.SdkEvent
import java.util.Timer
import java.util.TimerTask

class ClipboardExpirationService(
    val context: Context,
    mobileProtectConfig: MobileProtectConfig
) {

    /**
     * Null when the map has no CLIPBOARD key, which isEnabled treats as disabled.
     */
    private val config: IndividualConfig? =
        mobileProtectConfig.individualConfigMap[MobileProtectConfig.CLIPBOARD]

    private fun isEnabled() = config != null && config.isEnabled

    private var timeoutMs: Long = 60000
    /**
     * Replaced on each reschedule because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private var timer: Timer = Timer()

    private val clipboardManager by lazy {
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * The timeout is stored before the enabled check, so it is kept even when no listener is
     * registered.
     */
    fun init(timeoutMs: Long = 60000) {
        this.timeoutMs = timeoutMs

        if (isEnabled()) {
            clipboardManager.addPrimaryClipChangedListener(primaryClipChangedListener)
        }
    }

    private val primaryClipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        // If hasPrimaryClip throws, the extension below returns false and no clear is scheduled.
        if (clipboardManager.containsPrimaryClip(context)) {
            cleanClipboardAfterTimeout()
        }
    }

    private fun cleanClipboardAfterTimeout() {
        // With a 60000 ms timeout, copies at 0 s and 30 s leave one pending clear, which fires at
        // 90 s.
        timer.cancel()
        timer = Timer()
        // The task runs on the Timer's own background thread, not the caller's.
        timer.schedule(object : TimerTask() {
            override fun run() {
                cleanClipboard()
            }
        }, timeoutMs)
    }

    private fun cleanClipboard() {
        // The event is logged only if clearPrimaryClip returns without throwing.
        runCatching {
            clipboardManager.clearPrimaryClip()
            SdkEvent.logNewEvent(
                "MOBILE_PROTECT_ADDED_EXPIRATION",
                null,
                context = context
            )
        }.onFailure {
            Log.e("MP_ANDROID", "Unable to clean the clipboard", it)
        }
    }
}

/**
 * Returns false instead of propagating any exception from hasPrimaryClip.
 */
fun ClipboardManager.containsPrimaryClip(context: Context): Boolean {
    return runCatching {
        this.hasPrimaryClip()
    }.getOrDefault(false)
}
