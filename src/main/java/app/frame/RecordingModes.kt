package app.frame

/**
 * Maps MaskingSession.mode (1 stopped, 2 recording, 3 paused) to what FrameEmitter draws: 1 the
 * masked screen, 2 a black frame, anything else nothing.
 */
internal object RecordingModes {
  fun ordinal(mode: Int): Int = mode - 1
}
