/*
 * Holds the app-wide event callback, unset by default, and whether it runs on the main thread.
 */
package com.brisario.mobileprotect

import com.brisario.mobileprotect.protection.EMPTY_SUSPENDABLE_CALLBACK

object EventsCallback {
    var callback: SuspendableCallback =
        EMPTY_SUSPENDABLE_CALLBACK
        private set

    var invokeCallbackOnMainThread: Boolean = true
        private set
}
