/*
 * An OkHttp interceptor that adds the Xopoz-Client-Version header to each request and forwards it
 * unchanged otherwise. It repeats AuthInterceptor's header step without that class's logging or
 * auth handling.
 */
package app.remote;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ClientVersionInterceptor implements Interceptor {
    public final XopozApiClient apiService;

    public ClientVersionInterceptor(XopozApiClient api) {
        this.apiService = api;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request request = original.newBuilder().addHeader("Xopoz-Client-Version", "2026.07.30.01").build();
        return chain.proceed(request);
    }
}
