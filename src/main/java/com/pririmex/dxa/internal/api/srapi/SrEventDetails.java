/*
 * Empty marker type that groups the kinds of session replay event details.
 */
package com.pririmex.dxa.internal.api.srapi;

import androidx.annotation.Keep;

@Keep
public interface SrEventDetails {

}
