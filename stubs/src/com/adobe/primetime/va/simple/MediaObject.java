/** Stand-in for the Adobe Media (heartbeat) SDK (not available here): values describing a media or its quality of service. */
package com.adobe.primetime.va.simple;

import java.util.HashMap;
import java.util.Map;

public class MediaObject {
    final Map<String, Object> values = new HashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }
}
