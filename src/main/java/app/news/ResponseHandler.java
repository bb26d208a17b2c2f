/*
 * JSON callback for NewsRepository.send: it passes a reply to handleResponse with the stored mode
 * and listener. On error it clears the shared results list and reports to the listener, or shows a
 * toast when there is none.
 */
package app.news;

import android.widget.Toast;

import callback.JsonResponseListener;

import org.json.JSONObject;

public final class ResponseHandler implements JsonResponseListener {

    public final NewsRepository owner;
    public final String mode;
    public final NewsRepository.ResultListener listener;

    public ResponseHandler(NewsRepository owner, String mode, NewsRepository.ResultListener listener) {
        this.owner = owner;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        owner.handleResponse(response, mode, listener);
    }

    @Override
    public void onError() {
        if (listener == null) {
            Toast.makeText(owner.context, "Gangguan koneksi, silahkan dicoba kembali!", Toast.LENGTH_LONG).show();
        }
        owner.results.clear();
        if (listener != null) {
            // The success flag here is true only when mode is reload, so a failed reload send is
            // reported as success.
            listener.onResult(mode.equalsIgnoreCase("reload"), owner.results);
        }
    }
}
