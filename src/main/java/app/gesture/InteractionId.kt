package app.gesture

enum class InteractionId {
    TAP
}
