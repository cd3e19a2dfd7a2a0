/*
 * Delivers an event name to a suspendable callback on the main or IO dispatcher, after first
 * waiting a bounded time on CrashHelper.hasActivity.
 */
package com.brisario.mobileprotect

import android.app.Activity
import android.util.Log
import com.brisario.mobileprotect.model.CallbackEvent
import com.brisario.mobileprotect.protection.CrashHelper
import com.brisario.mobileprotect.protection.EMPTY_SUSPENDABLE_CALLBACK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal object CallbackHelper {
    /**
     * This overload takes a CallbackEvent and forwards only its eventName to the string version.
     */
    suspend fun executeCallbackAfterActivityWithTimeout(
        event: CallbackEvent,
        callback: SuspendableCallback,
        invokeOnMainThread: Boolean
    ) = executeCallbackAfterActivityWithTimeout(
        eventName = event.eventName,
        callback = callback,
        invokeOnMainThread = invokeOnMainThread
    )

    suspend fun executeCallbackAfterActivityWithTimeout(
        eventName: String,
        callback: SuspendableCallback,
        invokeOnMainThread: Boolean
    ) {
        // The empty placeholder callback returns at once, skipping both the wait and the
        // dispatcher switch.
        if (callback == EMPTY_SUSPENDABLE_CALLBACK) return
        // Waits at most 1000 ms. On timeout, activity is null, yet the callback below still runs
        // and the timeout is logged only after it returns.
        val activity: Activity? = withTimeoutOrNull(1000) {
            CrashHelper.hasActivity.await()
        }
        val dispatcher = if (invokeOnMainThread) Dispatchers.Main else Dispatchers.IO
        withContext(dispatcher) {
            callback(eventName)
        }
        if (activity == null) {
            Log.e("MP_ANDROID", "Timed out waiting for activity")
        }
    }
}
