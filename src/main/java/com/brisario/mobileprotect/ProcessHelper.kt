/*
 * Runs a command and waits up to a timeout, 200 ms by default. Returns "ERROR " plus standard
 * error if anything was written there, otherwise the standard output with trailing whitespace
 * trimmed.
 */
package com.brisario.mobileprotect

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

internal fun readProp(propertyName: String) = executeSimpleCommand(
    arrayOf("getprop", propertyName)
)

internal fun executeSimpleCommand(command: Array<String>, timeout: Long = 200): String {
    val process = ProcessBuilder(*command)
        .start()
    process.waitForTimeout(timeout, TimeUnit.MILLISECONDS)

    // Both streams are read to their end, which can take longer than the timeout.
    val error = BufferedReader(InputStreamReader(process.errorStream)).readText()
    val result = BufferedReader(InputStreamReader(process.inputStream)).readText().trimEnd()
    process.destroy()

    if (error.isNotEmpty()) {
        return "ERROR $error"
    }

    return result
}

private fun Process.waitForTimeout(timeoutMs: Long, timeUnit: TimeUnit): Boolean {
    return this.waitFor(timeoutMs, timeUnit)
}
