package com.elraro.webservice.framework;

import com.google.gson.Gson;

/**
 * JSON parsing for the web service classes; parse gives null when the text is not valid JSON.
 */
public class WebJSONUtil {
    private static final WebJSONUtil instance = new WebJSONUtil();
    private final Gson gson = new Gson();

    public static WebJSONUtil getInstance() {
        return instance;
    }

    public <T> T parse(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
