/*
 * brandDc and sessionId values that DxaGlobals.log attaches to posted messages.
 */
package app.dxa.log

internal data class SessionData(val brandDc: String, val sessionId: String)
