/*
 * Stand-in for Google Analytics v3's MapBuilder, which no package registry serves: only the members
 * the app calls. It builds the hit's field map; nothing is sent.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label);
        return value == null ? builder : builder.put("&ev", value.toString());
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().put("&t", "appview");
    }

    public MapBuilder put(String key, String value) {
        mMap.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
