package com.google.firebase.database;

import com.google.firebase.ServiceData;

import java.io.File;

/**
 * Stand-in for the Firebase Realtime Database (small working replacement): the database's JSON
 * tree is the file database.json in the service data folder.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /**
     * Nothing is kept on the device here, so this only accepts the call.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new File(ServiceData.folder(), "database.json"), "");
    }
}
