package app.activity

import app.layout.VideoExporter

/**
 * Makes a fresh VideoExporter for a session's masked or unmasked frames.
 */
internal typealias VideoConverterProviderReference = () -> VideoExporter
