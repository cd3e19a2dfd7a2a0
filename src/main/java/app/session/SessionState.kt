package app.session

/**
 * State of the SessionController. Only the recording states change on pause and resume; any other
 * state stays as it is.
 */
internal sealed class SessionState {
    open fun toActiveState(): SessionState = this

    open fun toPausedState(): SessionState = this
}

/** No session: start may begin one, stop answers NotStarted. */
internal object IdleState : SessionState()

/** Between startSession and the remote answer. */
internal object SessionStateStarting : SessionState()
