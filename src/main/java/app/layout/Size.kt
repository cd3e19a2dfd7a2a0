package app.layout

/**
 * A width and height in pixels. Java callers read the fields directly.
 */
data class Size(@JvmField val width: Int, @JvmField val height: Int)
