package app.frame

import android.graphics.Picture
import app.layout.ScalingMetadata

object PictureScaler {

  /**
   * Translate runs before scale, so the margin is in target pixels and is not multiplied by scale.
   */
  fun scalePicture(picture: Picture, scalingMetadata: ScalingMetadata): Picture {
    val scaledPicture = Picture()

    val canvas = scaledPicture.beginRecording(
      scalingMetadata.targetFrameSize.width,
      scalingMetadata.targetFrameSize.height
    )

    canvas.translate(
      scalingMetadata.margin.left,
      scalingMetadata.margin.top
    )
    canvas.scale(
      scalingMetadata.scale,
      scalingMetadata.scale
    )

    picture.draw(canvas)

    return scaledPicture
  }

}
