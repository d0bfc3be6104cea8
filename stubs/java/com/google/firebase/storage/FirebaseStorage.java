package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;
import com.google.firebase.ServiceData;

import java.io.File;

/**
 * Stand-in for Cloud Storage for Firebase (small working replacement): the bucket is the folder
 * "storage" in the service data folder.
 */
public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(new File(new File(ServiceData.folder(), "storage"), path));
    }
}
