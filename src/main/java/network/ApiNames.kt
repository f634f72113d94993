package network

/** The names some callers use for ApiClientProvider, which builds the one facade (api.RemoteApiClient). */
typealias ApiClient = app.remote.ApiClientProvider
typealias ApiFactory = app.remote.ApiClientProvider
typealias ApiServiceProvider = app.remote.ApiClientProvider
