package signal

import activity.EventData
import activity.RawPoint
import app.signal.SignalId
import playback.Coordinates

/**
 * A signal detected at [location], in window pixels.
 */
sealed class DxaSignal(private val signalId: SignalId) : EventData {
    abstract val location: Coordinates

    fun coordinates(): RawPoint = location
    fun timestamp(): Long = timestamp
    fun signalId(): SignalId = signalId
}
