/*
 * Holds the status that comes back after a log post, with @Keep stopping shrinkers from removing
 * it.
 */
package com.pririmex.dxa.internal.api.log

import androidx.annotation.Keep

@Keep
internal data class PostLogResponse(
    val status: PostLogResponseStatus,
)
