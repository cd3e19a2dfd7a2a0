/*
 * Stores x and y twice: as values named normalized to 1 and as original pixels.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrEventTarget(
    val xNormalizedTo1: Float,
    val yNormalizedTo1: Float,
    val xOriginalPx: Float,
    val yOriginalPx: Float
)
