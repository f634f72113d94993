package app.remote;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builder callbacks for the HTTP client, selected by $$ordinal. Ordinal 0 creates instances 1 and
 * 2, and instance 2 creates instance 3.
 */
public final class HttpClientConfigLambda implements l3.l_2 {
    public final RemoteApiService apiService;
    public final int $$ordinal;

    public HttpClientConfigLambda(RemoteApiService apiService, int i) {
        this.$$ordinal = i;
        this.apiService = apiService;
    }

    @Override
    public final Object invoke(Object $composer) {
        switch (this.$$ordinal) {
            case 0:
                t2.f_2 $this$HttpClient = (t2.f_2) $composer;
                $this$HttpClient.a(A2.j_2.c, new HttpClientConfigLambda(this.apiService, 1));
                HttpClientConfigLambda engineBlock = new HttpClientConfigLambda(this.apiService, 2);
                m3.i_2 previousEngine = $this$HttpClient.d;
                // The previous engine block is wrapped together with the new one instead of being
                // overwritten, so earlier engine settings are kept.
                $this$HttpClient.d = new androidx.navigation.o_2((l3.l_2) previousEngine, engineBlock);
                return Y2.v_2.a;
            case 1:
                A2.c_2 install = (A2.c_2) $composer;
                M2.d_2.a(install, this.apiService.json, 2);
                return Y2.v_2.a;
            case 2:
                x2.d_2 engine = (x2.d_2) $composer;
                HttpClientConfigLambda configBlock = new HttpClientConfigLambda(this.apiService, 3);
                m3.i_2 previousConfig = engine.a;
                x2.c_2 chainedConfig = new x2.c_2((l3.l_2) previousConfig, configBlock);
                // AuthInterceptor is attached after the timeout block, so every request gets the
                // version header and the 401/403 handling.
                AuthInterceptor authInterceptor = new AuthInterceptor(this.apiService);
                x2.a_2 addInterceptor = new x2.a_2(authInterceptor);
                engine.a = new x2.c_2(chainedConfig, addInterceptor);
                return Y2.v_2.a;
            default:
                OkHttpClient.Builder config = (OkHttpClient.Builder) $composer;
                TimeUnit unit = TimeUnit.SECONDS;
                // The 12-second limit applies separately to connecting, to each read and to each
                // write, not to the whole call.
                config.connectTimeout(12L, unit);
                config.readTimeout(12L, unit);
                config.writeTimeout(12L, unit);
                return Y2.v_2.a;
        }
    }
}
