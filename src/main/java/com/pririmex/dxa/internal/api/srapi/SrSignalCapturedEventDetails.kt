/*
 * Details of a captured signal event, made of its id and target, plus an error that stays null
 * unless one is given.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrSignalCapturedEventDetails(
    val signalId: String,
    val target: SrEventTarget,
    val error: SrErrorMessage? = null
) : SrEventDetails
