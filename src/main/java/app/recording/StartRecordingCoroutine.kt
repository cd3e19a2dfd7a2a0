/*
 * Runs startRecording inside a coroutine, then passes the returned result to the callback.
 */
package app.recording

import com.pririmex.dxa.PririmexSR
import com.pririmex.dxa.SessionStartResult

suspend fun PririmexSR.startRecordingCoroutine(callback: (SessionStartResult) -> Unit) {
    val result = startRecording()
    callback.invoke(result)
}
