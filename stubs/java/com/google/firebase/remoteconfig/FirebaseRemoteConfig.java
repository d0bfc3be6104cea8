package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.ServiceData;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (small working replacement). Defaults come from the app's
 * XML resource; a fetch reads remote_config.json (a flat object of strings) from the service data
 * folder and fails when the folder is missing or the file can't be read.
 */
public class FirebaseRemoteConfig {

    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Reads a defaults map: entry elements, each with a key and a value.
     */
    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) tag = parser.getName();
                else if (event == XmlResourceParser.TEXT && "key".equals(tag)) key = parser.getText().trim();
                else if (event == XmlResourceParser.TEXT && "value".equals(tag)) defaults.put(key, parser.getText().trim());
                else if (event == XmlResourceParser.END_TAG) tag = null;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable remote config defaults", e);
        }
    }

    /**
     * Firebase fetches over the network and completes the task later; this stub settles the task
     * before returning, so it is already complete when the caller gets it.
     */
    public Task<Void> fetch() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            if (!ServiceData.reachable()) throw new IllegalStateException("Remote config is out of reach");
            File file = new File(ServiceData.folder(), "remote_config.json");
            JSONObject values = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            fetched.clear();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, values.getString(key));
            }
            info.lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
            source.setResult(null);
        } catch (Exception e) {
            info.lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
            source.setException(e);
        }
        return source.getTask();
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    /**
     * Firebase returns false when there is no fetched config or it was already activated; this
     * stub always returns true, even if nothing was fetched.
     */
    public boolean activateFetched() {
        active.clear();
        active.putAll(fetched);
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
