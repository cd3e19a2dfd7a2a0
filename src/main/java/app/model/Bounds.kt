package app.model

/**
 * Target of an event: start is the point in the video frame, end the raw point on screen.
 */
internal data class Bounds(val startX: Float, val startY: Float, val endX: Float, val endY: Float)
