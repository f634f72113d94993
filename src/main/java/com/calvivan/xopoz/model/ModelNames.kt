package com.calvivan.xopoz.model

/*
 * The names Kotlin callers written against the Java forms of these classes use (a getter called
 * as a function, a function read as a property).
 */
fun MainUser.getCurrentUser(): User = currentUser
fun MainUser.getAuthToken(): String? = authToken
val License.displayStatus: String get() = getDisplayStatus()
fun TrailSpan.getDisplayString(): String = displayString
