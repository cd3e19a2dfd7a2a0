/*
 * Starts a session by asking the controller's remote session manager for configuration. On success
 * it adds stopListener to the app state observer's callbacks while holding that collection's lock.
 * It then hands a fresh default DxaConfiguration and the outcome to handleConfiguration.
 */
package app.session

import app.activity.DxaConfiguration
import com.pririmex.dxa.SessionStartResult

internal class SessionStartLambda(private val controller: SessionController) {
    suspend fun start(): SessionStartResult {
        return when (val managerOutcome = controller.remoteSessionManager.initManager()) {
            is ConfigSuccess -> {
                // Register the controller's listener before the configured setup runs
                synchronized(controller.appStateObserver.callbacks) {
                    controller.appStateObserver.callbacks.add(controller.stopListener)
                }
                controller.handleConfiguration(DxaConfiguration(), managerOutcome).toResult()
            }

            is ConfigFailure -> {
                // On failure no listener is registered and the controller returns to IdleState.
                controller.state = IdleState
                SessionStartResult.Fail(managerOutcome.reason)
            }
        }
    }
}
