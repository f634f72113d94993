package app.request

import app.log.file.FileLoggingTree
import app.log.file.LogStats
import app.storage.StorageHub
import timber.log.Timber
import java.io.File

/**
 * The log files' helpers of the settings tab: the planted file tree, the files under
 * <key directory>/Logs (xopoz_*.log) and their statistics.
 */
object RequestUtils {
    /** The planted FileLoggingTree, or null while logging to files is off. */
    @JvmStatic
    fun currentFileTree(): FileLoggingTree? = Timber.forest().filterIsInstance<FileLoggingTree>().firstOrNull()

    @JvmStatic
    fun logDirectory(): File = File(StorageHub.get().envData.getKeyDirectory(), "Logs")

    @JvmStatic
    fun listLogFiles(): List<File> =
        logDirectory().listFiles { file -> file.isFile && file.name.startsWith("xopoz_") && file.name.endsWith(".log") }
            ?.sortedBy { it.name } ?: emptyList()

    @JvmStatic
    fun getLogStats(): LogStats {
        val files = listLogFiles()
        val totalBytes = files.sumOf { it.length() }
        return LogStats(
            files.size,
            totalBytes,
            totalBytes / (1024.0 * 1024.0),
            files.minOfOrNull { it.lastModified() },
            files.maxOfOrNull { it.lastModified() },
            logDirectory().absolutePath
        )
    }
}
