// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): holds the push token; it
// is null until one is set (tests and the start command set it).
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /**
     * Firebase has no such setter; it generates its own token.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
