package errorsignal

/**
 * Hands each error that PririmexSR.logError reports, with its time, to the [observers].
 */
class ErrorListenerHub {
    val observers = mutableListOf<(Long, String?) -> Unit>()
}
