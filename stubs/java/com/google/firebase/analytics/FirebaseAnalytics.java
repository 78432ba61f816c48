// Stand-in for Firebase Analytics (com.google.firebase.analytics): events are only written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * This only writes to the log; real Firebase Analytics records the event for upload.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "Event: " + name + " " + params);
    }

    public static class Event {
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String APP_OPEN = "app_open";
    }
}
