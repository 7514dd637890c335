/*
 * Both readers go through get, which folds a null object, an absent key and a JSON null into one
 * null, so each reader has a single case to check before converting.
 */
package com.fentedex.news.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads from server JSON: a missing object, a missing key or a JSON null give null
 * (strings) or -1 (numbers).
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String getString(JsonObject object, String key) {
        JsonElement element = get(object, key);
        if (element == null) {
            return null;
        }
        // A primitive gives its text, so the number 5 reads as "5"; an object or array gives its
        // JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static int getInt(JsonObject object, String key) {
        JsonElement element = get(object, key);
        if (element == null || !element.isJsonPrimitive()) {
            return -1;
        }
        // Text that is not a number, such as "abc", or a boolean throws here and becomes -1.
        try {
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonElement get(JsonObject object, String key) {
        if (object == null) {
            return null;
        }
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }
}
