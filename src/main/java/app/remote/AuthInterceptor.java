/*
 * Wraps each request made through the XopozApiClient's OkHttp engine: adds the client version
 * header, logs method, URL, status and latency, and on a non-2xx status logs up to 4096 bytes of
 * the body. A 403 whose body says the device is not owned clears the session, the local device key
 * and, through ForwardTaskKt.forgetDevice, the device record. The request is never retried here.
 */
package app.remote;

import com.calvivan.xopoz.model.AuthData;
import com.calvivan.xopoz.model.MainUser;

import java.io.IOException;

import app.logging.AppLogger;
import app.location.SecureKeyStore;
import app.storage.AuthDataCache;
import app.storage.StorageHubProvider;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AuthInterceptor implements Interceptor {
    public final XopozApiClient apiService;

    public AuthInterceptor(XopozApiClient api) {
        this.apiService = api;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        // addHeader appends rather than replaces, so a header with the same name already on the
        // request stays next to this one.
        Request request = original.newBuilder().addHeader("Xopoz-Client-Version", "2026.07.30.01").build();
        AppLogger logger = AppLogger.INSTANCE;
        logger.info("[WebApi] >> " + request.method() + " " + request.url());
        long startTime = System.currentTimeMillis();
        Response response = chain.proceed(request);
        // Wall-clock milliseconds narrowed to int, measured across the whole chain.proceed call,
        // including later interceptors and the network.
        int latencyMs = (int) (System.currentTimeMillis() - startTime);
        logger.info("[WebApi] << " + response.code() + " latency=" + latencyMs + " ms");
        // Any status outside 200 to 299, including 1xx and 3xx, takes the error path.
        if (200 > response.code() || response.code() >= 300) {
            // peekBody copies at most 4096 bytes without consuming the body, so the caller can
            // still read the full response.
            String bodySnippet = response.peekBody(4096L).string();
            int errorCode = response.code();
            String errorMessage = response.message();
            logger.error("[WebApi] << ERROR " + errorCode + " " + errorMessage + " | body: [" + bodySnippet + "]");
            // A 401 outside the auth endpoints triggers one refresh attempt with the stored refresh token
            if (response.code() == 401 && !request.url().encodedPath().contains("/v1/auth/")) {
                logger.warn("[AUTH] 401 detected — attempting token refresh");

                try {
                    AuthDataCache instance = StorageHubProvider.get().sessionStore;
                    AuthData authData = instance.loadAuthData();
                    if (authData != null && authData.getRefresh_token().length() > 0) {
                        // The refresh token is sent as a JSON string literal: a token abc becomes
                        // the body "abc".
                        Request refreshRequest = new Request.Builder()
                                .url(this.apiService.baseUrl.concat("/v1/auth/refresh"))
                                .post(RequestBody.Companion.create("\"" + authData.getRefresh_token() + "\"",
                                        MediaType.Companion.get("application/json")))
                                .build();
                        // Goes through the client's own OkHttpClient synchronously. If this call
                        // passes through this interceptor, its /v1/auth/ path keeps a 401 from
                        // starting another refresh.
                        Response refreshResponse = ((OkHttpClient) this.apiService.dispatcher
                                .getValue()).newCall(refreshRequest).execute();
                        int refreshStatus = refreshResponse.code();
                        if (200 <= refreshStatus && refreshStatus < 300) {
                            ResponseBody refreshResponseBody = refreshResponse.body();
                            String refreshBody;
                            if (refreshResponseBody != null) {
                                refreshBody = refreshResponseBody.string();
                            } else {
                                refreshBody = null;
                            }

                            // A 2xx refresh with no body leaves the stored auth and MainUser
                            // untouched.
                            if (refreshBody != null) {
                                kotlinx.serialization.json.Json json = this.apiService.json;
                                AuthData refreshedAuth = json.decodeFromString(AuthData.Companion.serializer(), refreshBody);
                                instance.saveAuthData(refreshedAuth);
                                MainUser.INSTANCE.setAuthenticatedUser(refreshedAuth.getUser(), refreshedAuth.getAccess_token());
                                logger.debug("[AUTH] Token refreshed successfully for user: " + refreshedAuth.getUser().getDisplayName());
                            }
                        } else {
                            // Any non-2xx refresh status clears both the cached session and the
                            // in-memory user.
                            logger.warn("[AUTH] Token refresh failed (" + refreshResponse.code() + ") — clearing auth");
                            refreshResponse.close();
                            instance.clearCache();
                            MainUser.INSTANCE.clearAuth();
                        }
                    } else {
                        logger.warn("[AUTH] No refresh token available — clearing auth");
                        instance.clearCache();
                        MainUser.INSTANCE.clearAuth();
                    }
                } catch (IOException e) {
                    AppLogger.INSTANCE.logException("[AUTH] Refresh aborted (" + e.getClass().getSimpleName() + ") — keeping auth, next request will retry", e);
                } catch (Exception e) {
                    AppLogger.INSTANCE.errorWithCause("[AUTH] Refresh failed with " + e.getClass().getSimpleName() + " — clearing auth", new Object[0], e);

                    AuthDataCache authCache = StorageHubProvider.get().sessionStore;
                    authCache.clearCache();
                    MainUser.INSTANCE.clearAuth();
                }
            }

            // Checked independently of the 401 branch. The match runs on the peeked snippet, so
            // the marker text must appear within the first 4096 bytes.
            if (response.code() == 403 && bodySnippet.contains("Device not owned by authenticated user")) {
                AppLogger.INSTANCE.error("DEVICE_NOT_OWNED detected — clearing auth + device identity to force full re-registration");

                AuthDataCache authCache = StorageHubProvider.get().sessionStore;
                authCache.clearCache();
                MainUser.INSTANCE.clearAuth();

                XopozApiClient api = this.apiService;
                SecureKeyStore keyStore = (SecureKeyStore) api.deviceIdSource;
                // The active device id is read and its local key cleared before ForwardTask
                // deletes the device row that names the key.
                String devSecId = keyStore.getActiveDevSecId();
                keyStore.clearLocalDeviceKey();
                if (devSecId != null) {
                    try {
                        // runBlocking holds this OkHttp thread until forgetDevice finishes on the
                        // IO dispatcher. An interrupt restores the thread's flag and skips that
                        // call.
                        kotlinx.coroutines.BuildersKt.runBlocking(kotlinx.coroutines.Dispatchers.getIO(), (scope, continuation) -> ForwardTaskKt.forgetDevice(api, devSecId, continuation));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        // The original response is returned even after a successful refresh, so the caller still
        // sees the 401 or 403.
        return response;
    }
}
