package data

import app.export.CsvExporter
import app.export.GpxExporter
import app.storage.AuthDataCache
import app.storage.DeviceSettingsStorage
import app.storage.StorageHub

/** MainActivity's name of the storage hub, with the names it reads its stores under. */
typealias DataRepository = StorageHub

val StorageHub.authCache: AuthDataCache get() = sessionStore
val StorageHub.deviceDetailsCache: DeviceSettingsStorage get() = tokenStore

/** Suggested file names of the drawer's trail export. */
fun StorageHub.generateGpxFileName(): String = GpxExporter.getGpxFileName()
fun StorageHub.generateCsvFileName(): String = CsvExporter.csvFileName()
