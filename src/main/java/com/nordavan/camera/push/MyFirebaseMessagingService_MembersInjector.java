package com.nordavan.camera.push;

import com.nordavan.camera.data.address.UserPreferences;

import e.b;

public final class MyFirebaseMessagingService_MembersInjector implements b<MyFirebaseMessagingService> {
   /**
    * Assigns userStore directly, so that field must stay non-private.
    */
   public static void injectRepository(MyFirebaseMessagingService service, UserPreferences userStore) {
      service.userStore = userStore;
   }
}
