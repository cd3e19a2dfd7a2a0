package app.session

internal class SessionResumeLambda(
    private val controller: SessionController,
    private val sessionInfo: SessionInfo
) {
    /**
     * Ends the session with the SessionInfo fixed at construction.
     */
    suspend fun end() = controller.endSession(sessionInfo)
}
