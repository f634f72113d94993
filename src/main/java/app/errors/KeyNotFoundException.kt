package app.errors

/** Thrown when no key is stored under the asked name (SecureKeyStore.getTeamKey). */
class KeyNotFoundException(message: String) : Exception(message)
