/*
 * Forwards every log message except verbose and debug ones to Crashlytics, and records any
 * attached throwable as a non-fatal exception.
 */
package com.nordavan.camera.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsTree extends timber.log.Timber.Tree {

    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return;
        }

        FirebaseCrashlytics.getInstance().log(message);
        if (t != null) FirebaseCrashlytics.getInstance().recordException(t);
    }

}
