/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid); Google's messaging service
 * can't be had (the real client needs a FirebaseApp made from Google project keys) and is not
 * rebuilt. getInstanceId() gives a completed Task whose token is a random id made once per process.
 * getInstance() has no Context to reach storage with, so the id is kept in memory only; the app
 * keeps the token it receives in its own preferences ("fire_base_token") and asks again only when
 * none is stored.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
