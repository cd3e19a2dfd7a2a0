/*
 * Paused playback state holding the same three references; toActiveState builds an active state
 * that passes them through unchanged.
 */
package app.session

import app.activity.DxaConfiguration
import playback.PlaybackConfiguration

internal class PlaybackStatePaused(
    internal val playbackConfig: PlaybackConfiguration,
    internal val dxaConfiguration: DxaConfiguration,
    internal val sessionInfo: SessionInfo
) : SessionState() {

    override fun toActiveState(): SessionState {
        return PlaybackStateActive(playbackConfig, dxaConfiguration, sessionInfo)
    }
}
