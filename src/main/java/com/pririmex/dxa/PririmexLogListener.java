/*
 * Callback that receives each log message with its area tag and level.
 */
package com.pririmex.dxa;

import androidx.annotation.Keep;

@Keep
public interface PririmexLogListener {
    void log(LogTag logTag, int level, String message);
}
