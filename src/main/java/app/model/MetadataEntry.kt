/*
 * Pairs a metadata id with its string value for metadata-captured events.
 */
package app.model

internal data class MetadataEntry(val metadataId: MetadataId, val metadataValue: String)
