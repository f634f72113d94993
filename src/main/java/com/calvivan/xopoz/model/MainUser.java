/*
 * Holds the signed-in user and auth token in static fields shared by the whole process.
 * setAuthenticatedUser stores both, and isAuthenticated requires both to be non-null.
 * getCurrentUser throws IllegalStateException when no user is set. clearAuth drops the user and
 * token, while reset also drops the test user.
 */
package com.calvivan.xopoz.model;

import app.core.AppConfig;
import app.core.Environment;

import logging.AppLogger;

public final class MainUser {
    public static final MainUser INSTANCE = new MainUser();
    private static User currentUser;
    private static String authToken;
    private static User testUser = new User("test-user-123", "stubbed_user", "StubbedMainUser", "STUB", null, null, null, 112, null);

    private MainUser() {
    }

    public final void setAuthenticatedUser(User user, String token) {
        currentUser = user;
        authToken = token;
        // user must be non-null for this log line. A null token is accepted, which leaves
        // isAuthenticated false while getCurrentUser still returns the user.
        AppLogger.logger.debug("[AUTH] MainUser set to: displayName=[" + user.getDisplayName() + "] (ID: " + user.getSecId() + ")");
    }

    public final User getCurrentUser() {
        Environment environment = AppConfig.environment;
        User user = currentUser;
        if (user == null) {
            // Only the user is checked here, not the token, so this can succeed while
            // isAuthenticated returns false.
            throw new IllegalStateException("getCurrentUser() called but user not authenticated. Call isAuthenticated() first.");
        } else {
            return user;
        }
    }

    public final String getAuthToken() {
        return authToken;
    }

    public final boolean isAuthenticated() {
        boolean authenticated;
        check: {
            if (currentUser != null) {
                if (authToken != null) {
                    authenticated = true;
                    break check;
                }
            }

            authenticated = false;
        }

        return authenticated;
    }

    public final void clearAuth() {
        AppLogger.logger.debug("[AUTH] Clearing MainUser authentication");
        currentUser = null;
        authToken = null;
    }

    public final void reset() {
        AppLogger.logger.debug("[AUTH] Resetting MainUser");
        currentUser = null;
        authToken = null;
        testUser = null;
    }
}
