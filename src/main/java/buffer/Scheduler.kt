package buffer

/**
 * Holds the traversal queue of the frame being drawn.
 */
internal class Scheduler {
  var queue = TaskQueue()
}
