/*
 * Builds the string maps sent as request bodies. Builder.add skips null values, converts the rest
 * with String.valueOf and keeps insertion order. build wraps that same map without copying it, so
 * later adds also show up in params that were already built.
 */
package com.obvalin.retrofit2;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonParams {
    private final Map<String, String> map;

    private CommonParams(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public static class Builder {
        private final Map<String, String> map = new LinkedHashMap<>();

        /** Null values are left out of the request. */
        public Builder add(String key, Object value) {
            // A repeated key overwrites the earlier value but keeps its first position.
            if (value != null) map.put(key, String.valueOf(value));
            return this;
        }

        public CommonParams build() {
            return new CommonParams(map);
        }
    }
}
