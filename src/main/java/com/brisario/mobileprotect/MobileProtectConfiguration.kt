/*
 * Declares an empty class with no members or behaviour.
 */
package com.brisario.mobileprotect

class MobileProtectConfiguration
