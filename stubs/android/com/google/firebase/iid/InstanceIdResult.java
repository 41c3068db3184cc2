/*
 * Stand-in for Firebase's InstanceIdResult (com.google.firebase.iid); Google's messaging service
 * can't be had and is not rebuilt, so this only carries the id FirebaseInstanceId made.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
