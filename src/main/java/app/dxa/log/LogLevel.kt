package app.dxa.log

/**
 * Level of a remote log message; value is sent as its LevelName.
 */
internal enum class LogLevel(val value: String) {
    ERROR("ERROR"),
    INFO("INFO")
}
