package app.settings

/** The formats the position history exports to (ExportFormatDialogFragment). */
enum class ExportFormat(val label: String) {
    GPX("GPX"),
    CSV("CSV");

    val displayName: String get() = label
}
