/*
 * Wraps a File, which its constructor takes but does not keep.
 */
package app.data

import java.io.File

internal class FileHandle(file: File)
