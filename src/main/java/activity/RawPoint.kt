package activity

/**
 * A point in window pixels, before it is mapped into the video frame.
 */
interface RawPoint {
    fun x(): Float
    fun y(): Float
}
