/*
 * Stand-in for Firebase's instance id (firebase-iid), whose served builds need AndroidX, which this
 * support-library app does not carry. There is no Firebase project behind this build, so no push
 * token is ever issued: getToken answers null, as the real class does before a token exists.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }
}
