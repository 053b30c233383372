/*
 * Two states of the user's sign-in: logged in or logged out.
 */
package tv.accedo.one.core.datastore

enum class AuthState { LOGGED_IN, LOGGED_OUT }
