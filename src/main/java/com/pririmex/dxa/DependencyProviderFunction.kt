/*
 * Wraps the companion's provider lookup as a plain function value, so callers can get a
 * DxaDependencyProvider from an activity, a brand id and a project id.
 */
package com.pririmex.dxa

import android.app.Activity
import com.pririmex.dxa.internal.DxaDependencyProvider

class DependencyProviderFunction(private val companion: PririmexSR.Companion): (Activity, String, String) -> DxaDependencyProvider {
    override operator fun invoke(activity: Activity, brandId: String, projectId: String): DxaDependencyProvider {
        return companion.getDependencyProvider(activity, brandId, projectId)
    }
}
