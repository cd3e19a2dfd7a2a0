/*
 * A rage-tap signal: its time and window-pixel location, tagged RAGE_TAP.
 */
package signal

import app.signal.SignalId
import playback.Coordinates

data class RageTapSignal(override val timestamp: Long, override val location: Coordinates) : DxaSignal(SignalId.RAGE_TAP)
