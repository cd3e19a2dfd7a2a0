/*
 * Same pattern for stopping: stopRecording runs first, then the callback receives its result.
 */
package app.recording

import com.pririmex.dxa.PririmexSR
import com.pririmex.dxa.SessionStopResult

suspend fun PririmexSR.stopRecordingCoroutine(callback: (SessionStopResult) -> Unit) {
    val result = stopRecording()
    callback.invoke(result)
}
