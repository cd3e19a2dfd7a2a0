package gesture

data class TouchData(val x: Float, val y: Float, val timestamp: Long)
