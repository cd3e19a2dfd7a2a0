package ui.holder

import buffer.Scheduler
import ratio.ShadowRenderer

/**
 * The masking renderer: the traversal queue and the renderer that draws what it yields.
 */
internal class ShadowHolder(val traverser: Scheduler, val drawingAssistant: ShadowRenderer)
