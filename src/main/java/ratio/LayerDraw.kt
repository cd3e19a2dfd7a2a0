package ratio

import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.View

/**
 * One drawing step of a view, run by ShadowRenderer.drawClipped in the view's own coordinates.
 */
internal abstract class LayerDraw(
  val assistant: ShadowRenderer,
  val view: View,
  val transform: Matrix,
) {
  abstract fun draw()
}

/** Draws the view itself, with its children if it has any. */
internal class ViewLayerDraw(assistant: ShadowRenderer, view: View, transform: Matrix) :
  LayerDraw(assistant, view, transform) {
  override fun draw() = view.draw(assistant.canvas)
}

/** Draws only the given drawable (a view group's background) over the view's bounds. */
internal class DrawableLayerDraw(
  assistant: ShadowRenderer,
  view: View,
  transform: Matrix,
  private val drawable: Drawable,
) : LayerDraw(assistant, view, transform) {
  override fun draw() {
    drawable.setBounds(0, 0, view.width, view.height)
    drawable.draw(assistant.canvas)
  }
}

/** Draws a solid mask over the view's bounds instead of its content. */
internal class MaskedViewDraw(assistant: ShadowRenderer, view: View, transform: Matrix) :
  LayerDraw(assistant, view, transform) {
  override fun draw() =
    assistant.canvas.drawRect(0f, 0f, view.width.toFloat(), view.height.toFloat(), assistant.maskAppearance.paint)
}
