/*
 * Holds a single SrResponseStatus; @Keep stops shrinkers removing or renaming it.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrCloseSessionResponse(
    val status: SrResponseStatus,
)
