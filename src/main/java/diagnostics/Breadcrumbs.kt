package diagnostics

import app.core.MemoryLogger

/** The settings screen's name of the memory log line written at each pause and resume. */
object Breadcrumbs {
    @JvmStatic
    fun record(tag: String, extras: String) = MemoryLogger.logMemory(tag, extras)
}
