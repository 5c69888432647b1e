package com.nordavan.camera.push;

import com.nordavan.camera.data.address.UserPreferences;
import com.nordavan.camera.data.remote.ApiService;


/**
 * injectSession sets api and injectRepository sets userStore. The fields must stay non-private for
 * these direct assignments.
 */
public final class MaybeUploadTokenService_MembersInjector {
   public static void injectSession(MaybeUploadTokenService service, ApiService api) {
      service.api = api;
   }

   public static void injectRepository(MaybeUploadTokenService service, UserPreferences userStore) {
      service.userStore = userStore;
   }
}
