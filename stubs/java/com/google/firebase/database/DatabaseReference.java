package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Realtime Database location (small working replacement): a path in the JSON file.
 */
public class DatabaseReference {

    private final File file;
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(File file, String path) {
        this.file = file;
        this.path = path;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(file, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Reads the file and delivers this location's value once, on the main thread, unless the
     * listener was removed by then; a file that can't be read is reported as cancelled.
     */
    public void addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.remove(listener)) return;
                Object node;
                try {
                    node = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(e.toString()));
                    return;
                }
                String key = null;
                for (String segment : path.split("/")) {
                    if (segment.isEmpty()) continue;
                    node = node instanceof JSONObject ? ((JSONObject) node).opt(segment) : null;
                    key = segment;
                }
                listener.onDataChange(new DataSnapshot(key, node));
            }
        });
    }
}
