package app.model

/**
 * Target of an event: the point normalized to the video frame, and the raw point on screen.
 */
internal data class Bounds(val xNormalizedTo1: Float, val yNormalizedTo1: Float, val xOriginalPx: Float, val yOriginalPx: Float)
