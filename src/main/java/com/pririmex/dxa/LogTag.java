package com.pririmex.dxa;

import androidx.annotation.Keep;

/**
 * Use LogTag to define the area this log statement is describing
 */
@Keep
public enum LogTag {
    LIFECYCLE,
    GESTURE,
    SIGNAL,
    PLAYBACK,
    NETWORK,
    THREADING
}
