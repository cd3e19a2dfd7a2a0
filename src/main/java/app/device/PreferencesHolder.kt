package app.device

import android.content.SharedPreferences

/**
 * The SDK's shared preferences, set by initializeProject.
 */
object PreferencesHolder {
    var sharedPreferences: SharedPreferences? = null
    val preferences: SharedPreferences? get() = sharedPreferences
}
