/*
 * Project and brand ids that DxaGlobals.log attaches to posted messages.
 */
package app.dxa.log

internal data class ProjectData(val projectId: String, val brandId: String)
