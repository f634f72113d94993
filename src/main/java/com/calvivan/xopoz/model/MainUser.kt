package com.calvivan.xopoz.model

import app.logging.AppLogger

/**
 * Sign-in state is held in one object, so every caller shares one user and one token.
 * Kotlin callers use it as an object, Java as MainUser.INSTANCE; MainUser.java is the first
 * commit's Java form of the same class and stays out of the build.
 */
object MainUser {
    /** The Java name of the object, for Kotlin code written against the Java class. */
    val INSTANCE: MainUser get() = this

    private var user: User? = null
    var authToken: String? = null
        private set
    private var testUser: User? = User("test-user-123", "stubbed_user", "StubbedMainUser", "STUB", UserRole.USER, emptyList(), DateTime.now())

    /**
     * A null token leaves isAuthenticated false.
     */
    fun setAuthenticatedUser(user: User, token: String?) {
        this.user = user
        authToken = token
        AppLogger.logger.debug("[AUTH] MainUser set to: displayName=[" + user.displayName + "] (ID: " + user.secId + ")")
    }

    val currentUser: User
        get() = user ?: throw IllegalStateException("getCurrentUser() called but user not authenticated. Call isAuthenticated() first.")

    /**
     * Both user and token must be set; a user without a token counts as signed out.
     */
    fun isAuthenticated(): Boolean = user != null && authToken != null

    fun clearAuth() {
        AppLogger.logger.debug("[AUTH] Clearing MainUser authentication")
        user = null
        authToken = null
    }

    /**
     * Unlike clearAuth, this also drops testUser, which nothing here restores.
     */
    fun reset() {
        AppLogger.logger.debug("[AUTH] Resetting MainUser")
        user = null
        authToken = null
        testUser = null
    }
}
