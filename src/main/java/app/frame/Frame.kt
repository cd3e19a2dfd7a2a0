/*
 * Holds one recorded screen picture plus an optional unmasked picture.
 */
package app.frame

import android.graphics.Picture

data class Frame(
  val picture : Picture,
  val unmaskedPicture: Picture?
)
