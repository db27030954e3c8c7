// Stands in for the maker's commons library (com.nd.smartcan.commons.util.language.MapHelper): a long read from a map
// whose value may be a number or a numeric string.
package com.nd.smartcan.commons.util.language;

import java.util.Map;

public final class MapHelper {
    private MapHelper() {
    }

    public static long getLongValueByKey(Map<String, Object> map, String key, long defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? defaultValue : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
