/*
 * Implements SrEventDetails with a list of SrMetadataEntry; as a plain class it compares by
 * identity.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal class SrMetadataCapturedEventDetails(val metadata: List<SrMetadataEntry>) :
    SrEventDetails
