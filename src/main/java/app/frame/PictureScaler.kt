/*
 * Copies a picture into a new one of the target size, shifted by the top-left margin and scaled
 * evenly.
 */
package app.frame

import android.graphics.Picture
import app.layout.ScalingMetadata

object PictureScaler {

  fun scalePicture(picture: Picture, scalingMetadata: ScalingMetadata): Picture {
    val scaledPicture = Picture()

    val canvas = scaledPicture.beginRecording(
      scalingMetadata.targetSize.width,
      scalingMetadata.targetSize.height
    )

    // The translate comes first, so the margin stays in unscaled target pixels.
    canvas.translate(
      scalingMetadata.margin.left.toFloat(),
      scalingMetadata.margin.top.toFloat()
    )
    canvas.scale(
      scalingMetadata.scaleFactor,
      scalingMetadata.scaleFactor
    )

    picture.draw(canvas)

    return scaledPicture
  }

}
