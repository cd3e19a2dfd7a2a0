/*
 * A plain Exception subclass that holds only a message, with no cause attached.
 */
package app.net

class ApiException(message: String) : Exception(message)
