package com.pririmex.dxa.internal.api.wafar

import androidx.annotation.Keep

/**
 * The session replay configuration of a project; samplingRate is a percentage.
 */
@Keep
internal data class SrConfigurationResponse(
    val srEnabled: SREnablement,
    val samplingRate: Double,
    val dataCenter: String?,
)
