package gesture2

enum class SwipeDirection {
    LEFT,
    RIGHT,
    UP,
    DOWN
}
