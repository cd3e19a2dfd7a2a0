package com.brisario.mobileprotect

/**
 * A protection callback, given the name of the event or protection that triggered it.
 */
typealias SuspendableCallback = suspend (String) -> Unit
