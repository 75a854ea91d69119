// Stand-in for the maker's core library (not served by any registry), written from its callers.
package com.fm.libcore4all.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String isNull(String value, String fallback) {
        return value == null ? fallback : value;
    }

    /**
     * With quote set, each item is wrapped in single quotes and its own single quotes are doubled,
     * so the result can go into an SQL "in ( ... )" list. Example: a, b'c gives 'a', 'b''c'.
     */
    public static String join(List<String> list, String separator, boolean quote) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String item : list) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                if (quote) {
                    sb.append("'").append(String.valueOf(item).replace("'", "''")).append("'");
                } else {
                    sb.append(item);
                }
            }
        }
        return sb.toString();
    }

    /**
     * The map as a JSON object; null stays null.
     */
    public static String mapToString(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        try {
            return MAPPER.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads what mapToString wrote; null or an empty text gives an empty map.
     */
    public static Map<String, String> mapFromString(String value) {
        if (isEmpty(value)) {
            return new HashMap<>();
        }
        try {
            return MAPPER.readValue(value, new TypeReference<HashMap<String, String>>() {});
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
