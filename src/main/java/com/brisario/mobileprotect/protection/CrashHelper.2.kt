package com.brisario.mobileprotect.protection

import kotlinx.coroutines.sync.Mutex

/**
 * Suspending callback that ignores its String argument, for places where a callback is required.
 */
val EMPTY_SUSPENDABLE_CALLBACK: suspend (String) -> Unit = {}

val m = Mutex()
