package app.model

import com.pririmex.dxa.internal.api.srapi.SrEventDetails

/**
 * Details of a timeline event, turned into their API form when a chunk is pushed.
 */
internal interface EventDetailsProvider {
    fun toEventDetails(): SrEventDetails
}
