// Stand-in for the networking library's holder of the OkHttp client that every Request sends with.
package internal;

import okhttp3.OkHttpClient;

public final class ClientHolder {
    public static OkHttpClient client;
}
