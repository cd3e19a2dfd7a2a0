/*
 * An immutable pair of a replay session id and its start time, compared by value.
 */
package com.pririmex.dxa

import androidx.annotation.Keep

@Keep
data class ReplaySessionInfo(
    val sessionId: String,
    val sessionStartTimeMillis: Long
)
