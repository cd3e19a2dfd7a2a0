/*
 * Holds one named setting's on/off flag and its list of exception strings.
 */
package com.brisario.mobileprotect

data class IndividualConfig(
    val configName: String,
    var isEnabled: Boolean = false,
    val exceptionList: ArrayList<String> = arrayListOf()
)
