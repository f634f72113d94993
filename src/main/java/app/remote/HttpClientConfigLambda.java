/*
 * Builds the Ktor HttpClient setup for XopozApiClient as one Function1 whose $$ordinal picks the
 * step. Ordinal 0 is the top-level HttpClient block: it installs content negotiation configured by
 * ordinal 1 and registers ordinal 2 as the OkHttp engine block. Ordinal 2 adds ordinal 3 as the
 * OkHttpClient.Builder config and installs an AuthInterceptor. Each step creates the next with the
 * same XopozApiClient, so the JSON instance and the interceptor share that client.
 */
package app.remote;

import java.util.concurrent.TimeUnit;

import io.ktor.client.HttpClientConfig;
import io.ktor.client.engine.okhttp.OkHttpConfig;
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationKt;
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig;
import io.ktor.http.ContentType;
import io.ktor.serialization.kotlinx.json.JsonSupportKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;

public final class HttpClientConfigLambda implements Function1<Object, Unit> {
    public final XopozApiClient apiService;
    public final int $$ordinal;

    public HttpClientConfigLambda(XopozApiClient apiService, int i) {
        this.$$ordinal = i;
        this.apiService = apiService;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final Unit invoke(Object $composer) {
        switch (this.$$ordinal) {
            case 0:
                HttpClientConfig $this$HttpClient = (HttpClientConfig) $composer;
                $this$HttpClient.install(ContentNegotiationKt.getContentNegotiation(), new HttpClientConfigLambda(this.apiService, 1));
                HttpClientConfigLambda engineBlock = new HttpClientConfigLambda(this.apiService, 2);
                // engine() runs the previous engine block before the new one instead of
                // overwriting it, so earlier engine settings are kept.
                $this$HttpClient.engine(engineBlock);
                return Unit.INSTANCE;
            case 1:
                ContentNegotiationConfig install = (ContentNegotiationConfig) $composer;
                // Registers the client's own Json instance for application/json, so request and
                // response bodies use the same settings that AuthInterceptor uses to decode
                // refreshed tokens.
                JsonSupportKt.json(install, this.apiService.json, ContentType.Application.INSTANCE.getJson());
                return Unit.INSTANCE;
            case 2:
                OkHttpConfig engine = (OkHttpConfig) $composer;
                HttpClientConfigLambda configBlock = new HttpClientConfigLambda(this.apiService, 3);
                // config() chains after the previous config block.
                engine.config(configBlock);
                AuthInterceptor authInterceptor = new AuthInterceptor(this.apiService);
                engine.addInterceptor(authInterceptor);
                return Unit.INSTANCE;
            default:
                // Each of the three timeouts is 12 seconds, so a stalled connect, read or write
                // fails after 12 s instead of OkHttp's 10 s default.
                OkHttpClient.Builder config = (OkHttpClient.Builder) $composer;
                TimeUnit unit = TimeUnit.SECONDS;
                config.connectTimeout(12L, unit);
                config.readTimeout(12L, unit);
                config.writeTimeout(12L, unit);
                return Unit.INSTANCE;
        }
    }
}
