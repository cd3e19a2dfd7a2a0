/*
 * Carries a captured signal's id, target bounds and optional error message, and converts them to
 * SrSignalCapturedEventDetails. Value equality lets instances act as keys in hash-based
 * collections.
 */
package app.model

import app.signal.SignalId
import com.pririmex.dxa.internal.api.srapi.SrErrorMessage
import com.pririmex.dxa.internal.api.srapi.SrEventDetails
import com.pririmex.dxa.internal.api.srapi.SrEventTarget
import com.pririmex.dxa.internal.api.srapi.SrSignalCapturedEventDetails

internal class SignalEventDetails(val signalId: SignalId, val target: Bounds, val errorMessage: String?) : EventDetailsProvider {
    /**
     * Passes the signal id's value and both the normalized and pixel coordinates of the target.
     * The error message is wrapped only when it is non-null.
     */
    override fun toEventDetails(): SrEventDetails =
        SrSignalCapturedEventDetails(signalId.value, SrEventTarget(target.xNormalizedTo1, target.yNormalizedTo1, target.xOriginalPx, target.yOriginalPx), errorMessage?.let { SrErrorMessage(it) })

    /**
     * Two details are equal only when signal id, target and error message all match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignalEventDetails) return false
        return signalId == other.signalId && target == other.target && errorMessage == other.errorMessage
    }

    /**
     * Combines the three fields with multiplier 31 and uses 0 for a null message, matching equals.
     */
    override fun hashCode(): Int {
        var result = signalId.hashCode()
        result = 31 * result + target.hashCode()
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        return result
    }
}
