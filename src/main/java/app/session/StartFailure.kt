/*
 * Start failure whose reason text is passed straight into SessionStartResult.Fail.
 */
package app.session

import com.pririmex.dxa.SessionStartResult

internal data class StartFailure(val reason: String) : ResultWrapper() {
    override fun toResult(): SessionStartResult = SessionStartResult.Fail(reason)

    override fun toString(): String = "Failure(reason=$reason)"
}
