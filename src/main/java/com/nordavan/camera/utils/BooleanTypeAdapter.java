/*
 * Turns a JSON value into a Boolean by its literal text: true and false as usual, 1 and 0 as true
 * and false, and anything else as false.
 */
package com.nordavan.camera.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads booleans written either as true/false or as 1/0.
 */
public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // toString yields the JSON text, so a quoted "1" keeps its quotes and ends up false, as do
        // 2 and null.
        String value = json.toString();
        if (value.equals("false") || value.equals("true")) {
            return json.getAsBoolean();
        } else if (value.equals("0") || value.equals("1")){
            return json.getAsInt() == 1;
        } else {
            return false;
        }
    }
}
