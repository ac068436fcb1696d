// Stand-in for a node of the remote config service (its server can't be had): the values put into
// it; an absent key gives the caller's default.
package com.rxconfig.app;

import java.util.concurrent.ConcurrentHashMap;

public class RxConfigNode {
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    /**
     * Sets a value as the server would send it; null takes the key away again.
     */
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String getString(String key, String def) {
        return values.getOrDefault(key, def);
    }

    public boolean getBool(String key, boolean def) {
        String value = values.get(key);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public String getEString(String key) {
        return getString(key, "");
    }
}
