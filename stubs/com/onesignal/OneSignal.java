// Stand-in for the push service's client: keeps the app id and the opened-notification handler the
// app registers, and lets the start (or a test) open a notification, handing its data to the handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public final class OneSignal {
    public static String appId;
    public static OSNotificationOpenedHandler handler;

    /** The handler of opened notifications. */
    public interface OSNotificationOpenedHandler {
        void notificationOpened(JSONObject data);
    }

    /** Initialisation with the app's context; nothing to set up here. */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler notificationHandler) {
        handler = notificationHandler;
    }

    /** Called by the main screen with (false, null); nothing is asked or shown by this stand-in. */
    public static void promptForPushNotifications(boolean fallbackToSettings, Object responseHandler) {
    }

    /** The user opened a notification carrying this data, e.g. {"id": 101, "url": "..."}. */
    public static void openNotification(JSONObject data) {
        if (handler != null) {
            handler.notificationOpened(data);
        }
    }
}
