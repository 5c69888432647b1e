/*
 * Three static setters each store one dependency (user preferences, first-start preferences, video
 * repository) in the matching MainActivity field; they are independent and can run in any order.
 */
package com.nordavan.camera.ui.main;

import com.nordavan.camera.data.FirstStartPreferences;
import com.nordavan.camera.data.VideoRepository;
import com.nordavan.camera.data.address.UserPreferences;

public final class MainActivityMembersInjector {
  public static void injectUserStore(MainActivity instance, UserPreferences userStore) {
    instance.userStore = userStore;
  }

  public static void injectFirstStartStore(MainActivity instance, FirstStartPreferences firstStartStore) {
    instance.firstStartStore = firstStartStore;
  }

  public static void injectRepository(MainActivity instance, VideoRepository repository) {
    instance.repository = repository;
  }
}
