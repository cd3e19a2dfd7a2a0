/*
 * Converts captured metadata entries into SrMetadataCapturedEventDetails, keeping list order.
 */
package app.model

import com.pririmex.dxa.internal.api.srapi.SrEventDetails
import com.pririmex.dxa.internal.api.srapi.SrMetadataCapturedEventDetails
import com.pririmex.dxa.internal.api.srapi.SrMetadataEntry
import com.pririmex.dxa.internal.api.srapi.SrMetadataType

internal class MetadataEventDetails(val metadata: List<MetadataEntry>) : EventDetailsProvider {
    override fun toEventDetails(): SrEventDetails =
        SrMetadataCapturedEventDetails(
            metadata.map {
                // Ids are mapped to SrMetadataType by enum name, so an id with no same-named
                // constant throws IllegalArgumentException.
                SrMetadataEntry(
                    SrMetadataType.valueOf(it.metadataId.name),
                    it.metadataValue,
                )
            },
        )
}
