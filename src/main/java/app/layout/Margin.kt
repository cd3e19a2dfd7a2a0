package app.layout

/**
 * Padding in target pixels around the scaled window inside the video frame.
 */
data class Margin(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int)
