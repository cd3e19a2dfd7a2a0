package signal

import app.signal.SignalId
import playback.Coordinates

data class DeadTapSignal(override val timestamp: Long, override val location: Coordinates) : DxaSignal(SignalId.DEAD_TAP)
