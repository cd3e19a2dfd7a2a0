package ratio

import android.graphics.Matrix
import android.view.View

/**
 * The root's transform: its position and its own matrix (translation, scale, rotation).
 */
internal fun View.createTransform(): Matrix = Matrix().apply {
  setTranslate(left.toFloat(), top.toFloat())
  preConcat(matrix)
}

/**
 * A child's transform: the parent's, moved by the child's position less the parent's scroll,
 * then the child's own matrix.
 */
internal fun View.createChildTransform(parent: Matrix): Matrix = Matrix(parent).apply {
  val parentView = this@createChildTransform.parent as? View
  preTranslate(
    (left - (parentView?.scrollX ?: 0)).toFloat(),
    (top - (parentView?.scrollY ?: 0)).toFloat()
  )
  preConcat(matrix)
}
