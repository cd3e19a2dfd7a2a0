package app.session

/**
 * Kind of device as DeviceTypeDetector reads it from the smallest screen width.
 */
enum class DeviceType {
    PHONE,
    OTHER
}
