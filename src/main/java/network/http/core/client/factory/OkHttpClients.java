/*
 * A static factory for OkHttp clients; clients from separate create() calls share no connection
 * pool or dispatcher.
 */
package network.http.core.client.factory;

import okhttp3.OkHttpClient;

public final class OkHttpClients {
    /**
     * A plain OkHttp client with default settings; each call builds a new one.
     */
    public static OkHttpClient create() {
        return new OkHttpClient();
    }
}
