/*
 * Records the screen as a stream of pictures, one per interval, and serves as a flow builder body
 * through invoke. Each tick reads the shared MaskingSession. Without an activity it re-emits the
 * cached frame or a black screen. Otherwise it records the root view in one of three ways, chosen
 * by mode and enabled: it walks the view tree into per-view draw steps, draws the view directly,
 * or fills black. Each recorded frame is cached back in the session.
 */
package app.frame

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import app.dxa.log.DxaLogger
import buffer.OverlayView
import buffer.TaskQueue
import buffer.ViewTreeItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Duration
import ratio.DrawableLayerDraw
import ratio.MaskedViewDraw
import ratio.ViewLayerDraw
import ratio.createChildTransform
import ratio.createTransform
import ui.mask.isNativeWidget

internal class FrameEmitter(
  private val session: MaskingSession,
  private val intervalMillis : Long,
) : suspend (FlowCollector<Frame>) -> Unit {

  override suspend fun invoke(collector: FlowCollector<Frame>) = emitFrames(collector)

  suspend fun emitFrames(collector: FlowCollector<Frame>) {
    // start without an initial delay
    delay(Duration.ZERO)

    // This is checked before every frame, so setting session.mode to 1 ends emission after the
    // current tick.
    while (session.mode != 1) {
      DxaLogger.logCurrentThread()

      val frame = session.activityWatcher.activity?.get().let { ownerActivity: Activity? ->
        if (ownerActivity == null) {
          // With no activity, the last frame is reused if there is one. Otherwise a black picture
          // at screen size is recorded and cached, so later ticks skip recording it again.
          session.frame ?: let {
            val size = session.windowSizeProvider.getScreenSize()
            val picture = Picture().also {
              val canvas = it.beginRecording(size.width, size.height)
              canvas.drawColor(Color.BLACK)
              it.endRecording()
            }
            Frame(
              picture,
              null
            )
          }.also {
            session.frame = it
          }
        } else {
          val windowView = ownerActivity.window.decorView.rootView

          // The size comes from the root view's current layout, so a view that has not been laid
          // out yet gives 0 by 0.
          val width = windowView.width
          val height = windowView.height

          val picture = Picture()
          val canvas = picture.beginRecording(
            width,
            height
          )

          when (RecordingModes.ordinal(session.mode)) {
            1 -> {
              if (session.enabled) {
                with(session.maskedViewRenderer) {
                  with(traverser) {
                    // A fresh queue is made for each frame and used as a stack: removeLast makes
                    // the walk depth-first.
                    queue = TaskQueue()
                    queue.items.add(ViewTreeItem(windowView, windowView.createTransform()))
                    with(drawingAssistant) {
                      // This points the drawing helpers at this frame's canvas before any
                      // drawClipped call.
                      this.canvas = canvas

                      while (queue.items.isNotEmpty()) {
                        val (viewToDraw, transformProperties) = queue.items.removeLast()
                        // Only plain containers have their children queued. Native widgets and
                        // SvgView are drawn whole below, so their children are never visited.
                        if (viewToDraw is ViewGroup &&
                          !viewToDraw.isNativeWidget() &&
                          !viewToDraw.javaClass.name.endsWith("SvgView")
                        ) {
                          // Children are pushed in reverse so the first child is popped first. The
                          // parent draws in this same pass, before its children, which gives
                          // back-to-front order.
                          var viewChildren = viewToDraw.children.toList().asReversed()

                          // a drawer layout gets an overlay above its content that mimics the drawer scrim
                          if (viewToDraw.javaClass.name == "androidx.drawerlayout.widget.DrawerLayout") {
                            val overlay = OverlayView(viewToDraw.context)
                            // Scrim strength follows how much of the second child is on screen.
                            // For example, a drawer half visible gives alpha (153 * 0.5).toInt() =
                            // 76 in the top byte, so black at alpha 76. A hidden drawer gives
                            // alpha 0.
                            val scrimPaint = viewToDraw.getChildAt(1)?.let { drawer: View ->
                              val visibleRect = Rect().takeIf {
                                drawer.getGlobalVisibleRect(it) &&
                                  drawer.visibility == View.VISIBLE &&
                                  it.width() > 0 &&
                                  it.height() > 0
                              }
                              val visibleFraction = if (visibleRect == null) {
                                0f
                              } else {
                                visibleRect.width().toFloat() * visibleRect.height() /
                                  (drawer.width.toFloat() * drawer.height)
                              }
                              Paint().apply {
                                color = (153 * visibleFraction).toInt() shl 24
                              }
                            }
                            // Without a second child, the overlay keeps its own paint.
                            overlay.paint = scrimPaint ?: overlay.paint
                            overlay.measure(
                              View.MeasureSpec.makeMeasureSpec(viewToDraw.width, View.MeasureSpec.EXACTLY),
                              View.MeasureSpec.makeMeasureSpec(viewToDraw.height, View.MeasureSpec.EXACTLY)
                            )
                            overlay.layout(viewToDraw.left, viewToDraw.top, viewToDraw.right, viewToDraw.bottom)
                            // Since viewChildren is reversed, this pushes the last child, then the
                            // overlay, then the rest. The overlay pops after every child but the
                            // last, so it draws above them and below the last one.
                            viewChildren = listOf(viewChildren.first(), overlay) + viewChildren.drop(1)
                          }

                          viewChildren.forEach { child: View ->
                            queue.items.add(
                              ViewTreeItem(child, child.createChildTransform(transformProperties))
                            )
                          }
                        }

                        when {
                          // This is checked before the ViewGroup case, so an SvgView is drawn
                          // whole rather than as background only.
                          viewToDraw.javaClass.name.endsWith("SvgView") ->
                            drawClipped(
                              viewToDraw,
                              ViewLayerDraw(this, viewToDraw, transformProperties)
                            )
                          viewToDraw.isNativeWidget() ->
                            drawClipped(
                              viewToDraw,
                              MaskedViewDraw(this, viewToDraw, transformProperties)
                            )
                          // A container draws only its background here, and nothing if it has
                          // none. Its children come off the queue as separate items.
                          viewToDraw is ViewGroup ->
                            viewToDraw.background?.let {
                              drawClipped(
                                viewToDraw,
                                DrawableLayerDraw(this, viewToDraw, transformProperties, it)
                              )
                            }
                          else ->
                            drawClipped(
                              viewToDraw,
                              ViewLayerDraw(this, viewToDraw, transformProperties)
                            )
                        }
                      }
                    }
                  }
                }
              } else {
                windowView.draw(canvas)
              }
            }

            2 -> {
              // Ordinal 2 records a black picture. Any other ordinal leaves the recording empty.
              canvas.drawColor(Color.BLACK)
            }
          }

          picture.endRecording()
          Frame(
            picture,
            null,
          ).also {
            session.frame = it
          }
        }
      }

      collector.emit(frame)
      // The pause follows rendering and emission, so the real period is the interval plus the
      // drawing and collecting time.
      delay(intervalMillis)
    }
  }
}
