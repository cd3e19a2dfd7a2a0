package app.model

/**
 * Timeline event types; each maps to the SrEventName constant of the same name.
 */
internal enum class EventType {
    CHUNK_END_MARKER,
    SESSION_START_MARKER,
    METADATA_CAPTURED,
    WINDOW_DIMENSIONS,
    SIGNAL_CAPTURED,
    USER_INTERACTION
}
