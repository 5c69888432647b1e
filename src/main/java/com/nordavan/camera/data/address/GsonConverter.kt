package com.nordavan.camera.data.address

import com.google.gson.Gson

/**
 * Converts between T and JSON text; clazz is passed because T is erased at runtime.
 */
class GsonConverter<T>(private val gson: Gson, private val clazz: Class<T>) : d.c.a.a.d_2.a<T> {
    override fun a(serialized: String): T {
        return gson.fromJson(serialized, clazz)
    }

    override fun a(value: T): String {
        return gson.toJson(value)
    }
}
