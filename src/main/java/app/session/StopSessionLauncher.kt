/*
 * Callable that launches SessionController.stopSession in a new coroutine scope on Dispatchers.IO,
 * without waiting for it.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StopSessionLauncher(private val controller: SessionController) : () -> Unit {
    override fun invoke() {
        CoroutineScope(Dispatchers.IO).launch {
            controller.stopSession()
        }
    }
}
