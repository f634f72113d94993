package remote

/** The HTTP backend under the name its decompiled frames use. */
typealias ApiClient = app.remote.XopozApiClient

/** The name a caller uses for ApiClientProvider, which builds the facade. */
typealias TeamRepositoryFactory = app.remote.ApiClientProvider
