/*
 * Adds the token stored in SpStore to every outgoing request as an X-Access-Token header; with no
 * token, the request passes through unchanged.
 */
package app.net.interceptor;

import app.util.SpStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String token = SpStore.instance.getToken();
        Request request;
        if (token == null || token.length() == 0) {
            request = chain.request();
        } else {
            // Requests are immutable, so the header goes on a rebuilt copy.
            Request.Builder builder = chain.request().newBuilder();
            builder.addHeader("X-Access-Token", token);
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
