package buffer

/**
 * The views still to draw in one frame; FrameEmitter uses it as a stack.
 */
internal class TaskQueue {
  val items = ArrayList<ViewTreeItem>()
}
