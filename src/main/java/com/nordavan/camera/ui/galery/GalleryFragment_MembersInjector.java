/*
 * Assigns the given UserPreferences straight into a GalleryFragment's userStore field, which
 * cannot be private.
 */
package com.nordavan.camera.ui.galery;

import com.nordavan.camera.data.address.UserPreferences;

public final class GalleryFragment_MembersInjector {
   public static void injectUserStore(GalleryFragment fragment, UserPreferences userStore) {
      fragment.userStore = userStore;
   }
}
