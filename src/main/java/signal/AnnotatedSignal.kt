package signal

import app.signal.SignalId
import playback.Coordinates

/**
 * An error tap: [errorMessage] is the error that PririmexSR.logError reported after the tap.
 */
data class AnnotatedSignal(
    override val timestamp: Long,
    override val location: Coordinates,
    val errorMessage: String
) : DxaSignal(SignalId.ERROR_TAP)
