package ui.mask

import android.graphics.Color
import android.graphics.Paint
import app.device.WindowSizeProvider

/**
 * The solid paint drawn over native widgets in place of their content.
 */
internal class MaskAppearance(val windowSizeProvider: WindowSizeProvider) {
  val paint = Paint().apply {
    color = Color.GRAY
    style = Paint.Style.FILL
  }
}
