/*
 * Success outcome of fetching configuration; handleConfiguration passes its srConfiguration to
 * createSession.
 */
package app.session

import com.pririmex.dxa.internal.api.wafar.SrConfigurationResponse

internal data class ConfigSuccess(val srConfiguration: SrConfigurationResponse) : ConfigOutcome() {
    override fun toString(): String = "Success(srConfiguration=$srConfiguration)"
}
