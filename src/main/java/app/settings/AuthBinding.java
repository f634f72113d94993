/*
 * Holds one AuthInputProvider so a save handler can read the form's authentication inputs;
 * equality, hash code and string form all delegate to that provider.
 */
package app.settings;

public final class AuthBinding {
    public final AuthInputProvider readAuth;

    public AuthBinding(AuthInputProvider readAuth) {
        this.readAuth = readAuth;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof AuthBinding && readAuth.equals(((AuthBinding) obj).readAuth);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return readAuth.hashCode();
    }

    @Override
    public final String toString() {
        return "AuthBinding(readAuth=" + readAuth + ")";
    }
}
