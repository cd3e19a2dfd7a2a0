package pinch

enum class ScaleDirection {
    IN,
    OUT
}
