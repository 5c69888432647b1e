/*
 * Each static method assigns one dependency, an ApiService or a UserPreferences, straight into a
 * MaybeUploadTokenService field and does nothing else.
 */
package com.nordavan.camera.push;

import com.nordavan.camera.data.address.UserPreferences;
import com.nordavan.camera.data.remote.ApiService;


/**
 * The fields must stay non-private for these direct assignments.
 */
public final class MaybeUploadTokenService_MembersInjector {
   public static void injectApi(MaybeUploadTokenService service, ApiService api) {
      service.api = api;
   }

   public static void injectUserStore(MaybeUploadTokenService service, UserPreferences userStore) {
      service.userStore = userStore;
   }
}
