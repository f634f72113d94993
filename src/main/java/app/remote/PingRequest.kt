package app.remote

import com.calvivan.xopoz.api.FakeApiService

/**
 * Single ping request to the Xopoz server.
 */
suspend fun pingXopozServer(api: FakeApiService) =
    api.httpGet("https://api.server.example/xopoz/v1/ping")
