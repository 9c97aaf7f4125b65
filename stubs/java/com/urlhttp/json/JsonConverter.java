// Stand-in for the URLHttp library (no registry serves it): JSON to and from objects, on org.json.
package com.urlhttp.json;

import com.urlhttp.annotation.JsonKey;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JsonConverter {

    public static String objectToJson(Object object) {
        Object wrapped = JSONObject.wrap(object);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    /**
     * Fills a new instance of the class from the object's values, each field read under its
     * JsonKey name (or its own name); fields the JSON lacks keep their defaults.
     */
    public static <T> T jsonToObject(JSONObject json, Class<T> type) throws Exception {
        T object = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            JsonKey key = field.getAnnotation(JsonKey.class);
            String name = key != null ? key.value() : field.getName();
            if (!json.has(name) || json.isNull(name)) continue;
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            if (fieldType == int.class || fieldType == Integer.class) {
                field.set(object, json.getInt(name));
            } else if (fieldType == long.class || fieldType == Long.class) {
                field.set(object, json.getLong(name));
            } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                field.set(object, json.getBoolean(name));
            } else if (fieldType == double.class || fieldType == Double.class) {
                field.set(object, json.getDouble(name));
            } else {
                field.set(object, json.getString(name));
            }
        }
        return object;
    }
}
