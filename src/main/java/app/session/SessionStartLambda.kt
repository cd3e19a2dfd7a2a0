package app.session

import app.activity.DxaConfiguration
import com.pririmex.dxa.SessionStartResult

internal class SessionStartLambda(private val controller: SessionController) {
    suspend fun start(): SessionStartResult {
        return when (val managerOutcome = controller.remoteSessionManager.initManager()) {
            is RemoteManagerOutcome.Configuration -> {
                // Register the controller's listener before the configured setup runs
                synchronized(controller.listenerRegistry.listeners) {
                    // The lock is the list itself, so this add is serialized with other code that
                    // locks the same list.
                    controller.listenerRegistry.listeners.add(controller.stopListener)
                }
                // Each start builds a fresh default DxaConfiguration.
                controller.initialConfiguredSetup(DxaConfiguration(), managerOutcome).toResult()
            }

            is RemoteManagerOutcome.ConfigurationFailure -> {
                // On failure no listener is registered and the controller returns to Idle.
                controller.state = SessionState.Idle
                SessionStartResult.Fail(managerOutcome.reason)
            }
        }
    }
}
