package app.session

internal class SessionResumeLambda(
    private val controller: SessionController,
    private val sessionInfo: SessionInfo
) {
    /**
     * Resumes with the SessionInfo fixed at construction.
     */
    suspend fun resume() = controller.resumeSession(sessionInfo)
}
