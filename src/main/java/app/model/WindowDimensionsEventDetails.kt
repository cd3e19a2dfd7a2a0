/*
 * Carries window width and height in pixels with a window mode, converting them to
 * SrWindowDimensionsEventDetails by matching the mode's enum name.
 */
package app.model

import com.pririmex.dxa.internal.api.srapi.SrEventDetails
import com.pririmex.dxa.internal.api.srapi.SrWindowDimensionsEventDetails
import com.pririmex.dxa.internal.api.srapi.SrWindowMode

internal class WindowDimensionsEventDetails(val windowWidthPx: Int, val windowHeightPx: Int, val mode: WindowMode) : EventDetailsProvider {
    /**
     * A mode without a same-named SrWindowMode constant makes valueOf throw.
     */
    override fun toEventDetails(): SrEventDetails = SrWindowDimensionsEventDetails(windowWidthPx, windowHeightPx, SrWindowMode.valueOf(mode.name))

    override fun toString(): String =
        "WindowDimensionsEventDetails(windowWidthPx=$windowWidthPx, windowHeightPx=$windowHeightPx, mode=$mode)"
}
