/*
 * Builds one shared Retrofit service for the backend in a static initializer, so every caller gets
 * the same ApiService and OkHttp client.
 */
package app.net;

import app.net.interceptor.AuthInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class Api {
    public static final Api INSTANCE = new Api();
    // Settings: the backend and weather addresses; runs and tests point them at a local server
    // through the system properties "flycontrol.api.url" and "flycontrol.weather.url".
    public static final String BASE_URL = System.getProperty("flycontrol.api.url", "http://203.0.113.10/api/v1/");
    public static final String WEATHER_URL = System.getProperty("flycontrol.weather.url", "https://yiketianqi.com/api");
    public static final ApiService service;

    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // This is an application interceptor, so the token header is already on the request when
        // the network-level logger below prints it.
        clientBuilder.addInterceptor(new AuthInterceptor());
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Headers are logged, and because the logger runs after AuthInterceptor it sees the token,
        // which this masks.
        logging.redactHeader("X-Access-Token");
        clientBuilder.addNetworkInterceptor(logging);
        // Caps the whole call, from connecting through reading the body, at five seconds.
        clientBuilder.callTimeout(5000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();
        service = new Retrofit.Builder()
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(BASE_URL)
            .build()
            .create(ApiService.class);
    }

    public final ApiService getService() {
        return service;
    }
}
