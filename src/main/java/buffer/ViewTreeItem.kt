package buffer

import android.graphics.Matrix
import android.view.View

/**
 * A view waiting to be drawn, with its transform from its own coordinates to the frame's.
 */
internal data class ViewTreeItem(val view: View, val transform: Matrix)
