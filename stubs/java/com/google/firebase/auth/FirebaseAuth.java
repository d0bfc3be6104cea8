package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.ServiceData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication (plain stand-in, no sign-in service here). An anonymous
 * sign-in gives a user with a fresh uid while the service data folder is there, and no user
 * otherwise. The listeners registered since the last sign-in are told on the main thread.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signInAnonymously() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentUser = ServiceData.reachable() ? new FirebaseUser(UUID.randomUUID().toString()) : null;
                List<AuthStateListener> told = new ArrayList<>(listeners);
                listeners.clear();
                for (AuthStateListener listener : told) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
