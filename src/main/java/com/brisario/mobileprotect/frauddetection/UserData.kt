package com.brisario.mobileprotect.frauddetection

/**
 * @property userIdentifier - (optional) the current user's identifier
 */

data class UserData(
    val userIdentifier: String = ""
)
