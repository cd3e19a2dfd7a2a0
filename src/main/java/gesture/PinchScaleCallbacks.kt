package gesture

import pinch.ScaleDirection

/**
 * The pinch state of one gesture: [currentDirection] is the direction reached so far, and
 * [scaleListeners] holds the begin and end listeners.
 */
class PinchScaleCallbacks(val scaleListeners: GestureDetector2) {
    var currentDirection: ScaleDirection? = null
}
