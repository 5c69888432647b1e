/*
 * Callback taking two values at once; the frame extractors use it to deliver a bitmap and an
 * index.
 */
package com.nordavan.camera.utils;

public interface TwoArgCallback<T, V> {
    void accept(T t, V u);
}
