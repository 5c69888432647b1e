/*
 * Lets an rx-preferences Preference store any object as a JSON string, reading it back with Gson
 * into clazz.
 */
package com.nordavan.camera.data.address

import com.google.gson.Gson

class GsonConverter<T>(private val gson: Gson, private val clazz: Class<T>) : com.f2prateek.rx.preferences2.Preference.Converter<T> {
    override fun deserialize(serialized: String): T {
        return gson.fromJson(serialized, clazz)
    }

    override fun serialize(value: T): String {
        return gson.toJson(value)
    }
}
