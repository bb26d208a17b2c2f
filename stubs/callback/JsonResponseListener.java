// Stand-in for the networking library's JSON callback: what a Request hands its answer to, on the
// main thread.
package callback;

import org.json.JSONObject;

public interface JsonResponseListener {
    /** The answer's body, parsed. */
    void onResponse(JSONObject response);

    /** No answer, an answer other than 2xx, or a body that is not a JSON object. */
    void onError();
}
