/*
 * Failure outcome of fetching configuration, carrying a reason text.
 */
package app.session

internal data class ConfigFailure(val reason: String) : ConfigOutcome() {
    override fun toString(): String = "Failure(reason=$reason)"
}
