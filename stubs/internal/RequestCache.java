// Stand-in for the networking library's in-memory cache of requests: the size its user checks and
// the one instance its user creates. Nothing is cached here; OkHttp's own disk cache does that.
package internal;

public final class RequestCache {
    public static RequestCache instance;
    public static int maxSize = 100;
}
