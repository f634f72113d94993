package data

/** The names GpxExporter/CsvExporter use for the storage hub and the own position store. */
typealias AppContainer = app.storage.StorageHub
typealias LocationRepository = app.storage.LocalLocationStorage
