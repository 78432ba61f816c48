// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): a push's
// data map and its optional notification.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Nothing sets title or body, so both getters always return null, unlike Firebase.
     */
    public static class Notification {

        private String title;
        private String body;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
