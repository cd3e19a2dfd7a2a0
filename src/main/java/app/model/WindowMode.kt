package app.model

/**
 * Window modes; each maps to the SrWindowMode constant of the same name.
 */
internal enum class WindowMode {
    REGULAR,
    MULTI_WINDOW
}
