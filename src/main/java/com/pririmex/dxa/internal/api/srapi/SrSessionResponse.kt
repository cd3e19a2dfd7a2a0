/*
 * Holds a session reply as a status paired with session info, kept from code shrinking by @Keep.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrSessionResponse(
    val status: SrResponseStatus,
    val sessionInfo: SrSessionInfo,
)
