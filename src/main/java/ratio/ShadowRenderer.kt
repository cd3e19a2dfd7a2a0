package ratio

import android.graphics.Canvas
import android.view.View
import ui.mask.MaskAppearance

/**
 * Draws the views of one frame onto canvas, each at its transform and clipped to its bounds.
 */
internal class ShadowRenderer(val maskAppearance: MaskAppearance) {
  lateinit var canvas: Canvas

  /** Skips a view that is hidden itself or under a hidden parent. */
  fun drawClipped(view: View, draw: LayerDraw) {
    if (generateSequence(view) { it.parent as? View }.any { it.visibility != View.VISIBLE }) return
    val saveCount = canvas.save()
    canvas.concat(draw.transform)
    canvas.clipRect(0, 0, view.width, view.height)
    draw.draw()
    canvas.restoreToCount(saveCount)
  }
}
