/*
 * Wraps a listener as a function object that forwards each event to it unchanged.
 */
package activity

internal class DataRelay(private val listener: (EventData) -> Unit) : (EventData) -> Unit {
    override fun invoke(data: EventData) {
        listener.invoke(data)
    }
}
