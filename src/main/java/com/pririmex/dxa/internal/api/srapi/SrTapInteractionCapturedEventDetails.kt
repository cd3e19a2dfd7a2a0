/*
 * Details of a captured tap, made of its interaction id and its target.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrTapInteractionCapturedEventDetails(
    val interactionId: String,
    val target: SrEventTarget
) : SrEventDetails
