/*
 * Assigns the given UserPreferences straight into a MyFirebaseMessagingService's userStore field,
 * which therefore cannot be private.
 */
package com.nordavan.camera.push;

import com.nordavan.camera.data.address.UserPreferences;


public final class MyFirebaseMessagingService_MembersInjector {
   public static void injectUserStore(MyFirebaseMessagingService service, UserPreferences userStore) {
      service.userStore = userStore;
   }
}
