package app

import app.location.DeviceStore

/** Hands the device environment (the key store) to whoever holds the provider. */
class EnvDataProvider(val envData: DeviceStore)
