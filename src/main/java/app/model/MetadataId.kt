package app.model

/**
 * Metadata ids; each maps to the SrMetadataType constant of the same name.
 */
internal enum class MetadataId {
    SDK_VERSION,
    APP_VERSION,
    DEVICE_ID,
    DEVICE_MODEL,
    PLATFORM,
    OPERATING_SYSTEM
}
