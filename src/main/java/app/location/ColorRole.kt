package app.location

/** The status roles SecureKeyStore.statusColor colours. */
enum class ColorRole { GREEN, RED, BLUE }
