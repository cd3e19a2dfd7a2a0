package buffer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * Fills its whole area with paint; transparent until a scrim paint is set.
 */
internal class OverlayView(context: Context) : View(context) {
  var paint = Paint()

  override fun onDraw(canvas: Canvas) {
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
  }
}
