package com.common.net.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JSONUtils {

    /**
     * The answer's data as a JSON object, whether it comes parsed or as text.
     */
    public static JsonObject getAsJsonObject(Object o) {
        if (o instanceof JsonElement) {
            return ((JsonElement) o).getAsJsonObject();
        }
        return JsonParser.parseString(String.valueOf(o)).getAsJsonObject();
    }
}
