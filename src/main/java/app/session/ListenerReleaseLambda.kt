/*
 * Callable that, when invoked, runs the controller's current stopListener.
 */
package app.session

internal class ListenerReleaseLambda(private val controller: SessionController) : () -> Unit {
    override fun invoke() {
        controller.stopListener.invoke()
    }
}
