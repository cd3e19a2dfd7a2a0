/*
 * Event details that carry the window width and height in pixels together with its window mode.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrWindowDimensionsEventDetails(
    val windowWidthPx: Int,
    val windowHeightPx: Int,
    val mode: SrWindowMode
) : SrEventDetails
