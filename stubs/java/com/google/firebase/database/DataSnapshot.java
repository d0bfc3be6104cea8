package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for a Realtime Database snapshot (small working replacement): a node of the JSON tree.
 */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node == JSONObject.NULL ? null : node;
    }

    public String getKey() {
        return key;
    }

    public boolean hasChild(String path) {
        return child(path).node != null;
    }

    /**
     * Firebase walks each slash-separated segment of the path, but this stub treats the whole path
     * as one literal key, so "a/b" finds nothing; getKey then gives the whole path rather than its
     * last segment.
     */
    public DataSnapshot child(String path) {
        return new DataSnapshot(path, node instanceof JSONObject ? ((JSONObject) node).opt(path) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) node).keys();
            while (keys.hasNext()) children.add(child(keys.next()));
        }
        return children;
    }

    /**
     * Objects come as HashMap, arrays as ArrayList, text as String; null where the node is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        // The type indicator is ignored here, while Firebase converts the value to the indicated
        // type.
        return (T) convert(node);
    }

    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, convert(((JSONObject) value).opt(name)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(convert(((JSONArray) value).opt(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
