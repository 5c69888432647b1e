/*
 * Gets a DateFormat for the given app from NetworkModule and throws if the module returns null;
 * the class keeps no state and offers only this static method.
 */
package com.nordavan.camera.di;

import com.nordavan.camera.RumbleApp;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import java.text.DateFormat;

public final class DateFormatFactory {

    public static DateFormat provideDateFormat(NetworkModule module, RumbleApp app) {
        DateFormat dateFormat = module.provideDateFormat(app);
        Preconditions.checkNotNull(dateFormat, "Cannot return null from a non-@Nullable @Provides method");
        return dateFormat;
    }
}
