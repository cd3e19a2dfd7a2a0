/*
 * Groups brand, project, metadata strings and a test-session flag; @Keep preserves its field
 * names.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrCreateSessionRequestBody(
    val brandId: String,
    val brandDc: String,
    val projectId: String,
    val metadata: List<String>,
    val isTestSession: Boolean,
)
