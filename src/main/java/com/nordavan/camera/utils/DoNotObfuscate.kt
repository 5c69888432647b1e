/*
 * Declares a marker annotation with SOURCE retention, so it never reaches runtime.
 */
package com.nordavan.camera.utils

@Retention(AnnotationRetention.SOURCE)
annotation class DoNotObfuscate
