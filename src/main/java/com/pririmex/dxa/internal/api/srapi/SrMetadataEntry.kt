/*
 * Pairs an SrMetadataType key with its string value in one data class.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrMetadataEntry(val metadataId: SrMetadataType, val metadataValue: String)
