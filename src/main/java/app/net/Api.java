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
    public static final ApiService service;

    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new AuthInterceptor());
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.level(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("X-Access-Token");
        clientBuilder.addNetworkInterceptor(logging);
        clientBuilder.callTimeout(5000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();
        service = new Retrofit.Builder()
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("http://203.0.113.10/api/v1/")
            .build()
            .create(ApiService.class);
    }

    public final ApiService getService() {
        return service;
    }
}
