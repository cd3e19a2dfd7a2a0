package com.brisario.mobileprotect.model

import android.content.Context
import com.brisario.mobileprotect.CallbackHelper
import com.brisario.mobileprotect.EventsCallback
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * One finding of the SDK, stored until the telemetry synchronizer has uploaded it. The
 * timestamp is in seconds, like the report's own.
 */
class SdkEvent(
    val eventId: String,
    val eventType: String,
    val eventTimeStamp: Long,
    val eventContext: EventContext
) {
    companion object {
        /**
         * Stores the event; an event with a callback event also runs the registered protection
         * callback, off the caller's thread.
         */
        @JvmStatic
        @JvmOverloads
        fun logNewEvent(
            eventType: String,
            eventContext: EventContext?,
            context: Context,
            callbackEvent: CallbackEvent? = null
        ) {
            val event = SdkEvent(
                UUID.randomUUID().toString(),
                eventType,
                System.currentTimeMillis() / 1000,
                eventContext ?: EventContext(emptyMap())
            )
            MobileProtectDbHandler.getInstance(context).addSdkEvent(event)
            if (callbackEvent != null) {
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    CallbackHelper.executeCallbackAfterActivityWithTimeout(
                        callbackEvent,
                        EventsCallback.callback,
                        EventsCallback.invokeCallbackOnMainThread
                    )
                }
            }
        }
    }
}
