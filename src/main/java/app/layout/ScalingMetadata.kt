package app.layout

/**
 * How a window of rawSize is fitted into a video frame of targetSize: scaled by scaleFactor to
 * scaledSize and centred by margin.
 */
data class ScalingMetadata(
    @JvmField val margin: Margin,
    @JvmField val scaleFactor: Float,
    @JvmField val rawSize: Size,
    @JvmField val scaledSize: Size,
    @JvmField val targetSize: Size,
)
