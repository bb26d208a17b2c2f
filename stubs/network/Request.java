// Stand-in for the networking library's request: built from a GetBuilder or PostBuilder, sent for
// real through ClientHolder.client, its JSON answer handed to the listener on the main thread.
package network;

import android.os.Handler;
import android.os.Looper;

import callback.JsonResponseListener;

import internal.ClientHolder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** T is the library's builder type parameter; nothing here depends on it. */
public class Request<T> {
    private final Builder<T> builder;

    public Request(Builder<T> builder) {
        this.builder = builder;
    }

    /** What both builders hold: the address, a tag, a priority and the User-Agent header. */
    public static class Builder<T> {
        public final String url;
        public String tag;
        public int priority;
        public String userAgent;

        public Builder(String url) {
            this.url = url;
        }
    }

    public static class GetBuilder<T> extends Builder<T> {
        public GetBuilder(String url) {
            super(url);
        }
    }

    public static class PostBuilder<T> extends Builder<T> {
        /** Sent as the JSON body. */
        public String body;

        public PostBuilder(String url) {
            super(url);
        }
    }

    /** Sends the request; the parsed answer, or the error, reaches the listener on the main looper. */
    public void getAsJsonObject(final JsonResponseListener listener) {
        okhttp3.Request.Builder http = new okhttp3.Request.Builder().url(builder.url).tag(builder.tag);
        if (builder.userAgent != null) {
            http.header("User-Agent", builder.userAgent);
        }
        if (builder instanceof PostBuilder) {
            http.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    ((PostBuilder<T>) builder).body));
        }
        final Handler main = new Handler(Looper.getMainLooper());
        ClientHolder.client.newCall(http.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(listener::onError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final byte[] bytes = response.body().bytes();
                    // The download time of the body, from the arrival of the headers
                    final long millis = System.currentTimeMillis() - response.receivedResponseAtMillis();
                    final JSONObject json = response.isSuccessful() ? new JSONObject(new String(bytes, "UTF-8")) : null;
                    main.post(() -> {
                        ConnectionQualityManager.getInstance().add(bytes.length, millis);
                        if (json != null) {
                            listener.onResponse(json);
                        } else {
                            listener.onError();
                        }
                    });
                } catch (IOException | JSONException e) {
                    main.post(listener::onError);
                } finally {
                    response.close();
                }
            }
        });
    }
}
