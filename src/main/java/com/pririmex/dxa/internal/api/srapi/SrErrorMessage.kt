/*
 * Holds one message string; @Keep preserves the class and field names.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrErrorMessage(
    val message: String,
)
