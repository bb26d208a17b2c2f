// Stand-in for the push service's client: keeps the app id and the opened-notification handler the
// app registers, and lets the start (or a test) open a notification, handing its data to the handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public final class OneSignal {
    public static String appId;
    public static s_2 handler;

    /** The handler of opened notifications. */
    public interface s_2 {
        void notificationOpened(JSONObject data);
    }

    /** Initialisation with the app's context; nothing to set up here. */
    public static void z(Context context) {
    }

    /** Sets the app id. */
    public static void R(String id) {
        appId = id;
    }

    /** Sets the handler of opened notifications. */
    public static void T(s_2 notificationHandler) {
        handler = notificationHandler;
    }

    /** Called by the main screen with (false, null); nothing is shown by this stand-in either way. */
    public static void H(boolean flag, Object value) {
    }

    /** The user opened a notification carrying this data, e.g. {"id": 101, "url": "..."}. */
    public static void openNotification(JSONObject data) {
        if (handler != null) {
            handler.notificationOpened(data);
        }
    }
}
