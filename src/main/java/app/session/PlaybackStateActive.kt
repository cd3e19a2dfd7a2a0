/*
 * Active playback state holding the three configuration references; toPausedState builds a paused
 * state that carries the same references.
 */
package app.session

import app.activity.DxaConfiguration
import playback.PlaybackConfiguration

internal class PlaybackStateActive(
    internal val playbackConfig: PlaybackConfiguration,
    internal val dxaConfiguration: DxaConfiguration,
    internal val sessionInfo: SessionInfo
) : SessionState() {

    override fun toPausedState(): SessionState {
        return PlaybackStatePaused(playbackConfig, dxaConfiguration, sessionInfo)
    }
}
