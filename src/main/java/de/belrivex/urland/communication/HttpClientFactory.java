/*
 * Hands out one lazily created DefaultHttpClient shared by all callers. The synchronized getter
 * builds it on the first call and returns the same instance afterwards. A first client is created
 * only to take over its parameters and scheme registry, which the shared client then uses with a
 * thread-safe connection manager.
 */
package de.belrivex.urland.communication;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory {
    /**
     * Cached shared client; null until the first call.
     */
    private static DefaultHttpClient client;

    public synchronized static DefaultHttpClient getThreadSafeClient() {

        // Every later call returns the cached client, so parameter changes made through it by one
        // caller affect all others.
        if (client != null)
            return client;

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");

        DefaultHttpClient defaultClient = new DefaultHttpClient(params);
        ClientConnectionManager mgr =
                defaultClient.getConnectionManager();

        HttpParams httpParams = defaultClient.getParams();
        // The thread-safe manager lets several threads send requests through the one client at the
        // same time.
        client =
                new DefaultHttpClient(
                        new ThreadSafeClientConnManager(httpParams, mgr.getSchemeRegistry()),
                        httpParams);
        // The charset is set once more, under its raw parameter name, on the shared client.
        client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
        return client;
    }
}
