/*
 * Assigns the given UserPreferences straight into a GalleryActivity's userStore field, which
 * cannot be private.
 */
package com.nordavan.camera.ui.galery;

import com.nordavan.camera.data.address.UserPreferences;

public final class GalleryActivity_MembersInjector {
   public static void injectUserStore(GalleryActivity activity, UserPreferences userStore) {
      activity.userStore = userStore;
   }
}
