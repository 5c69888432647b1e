/*
 * Assigns dependencies straight into the fields of an UploadVideoService, with one static method
 * per field, and each method overwrites its field with the value it is given. The methods do not
 * depend on one another and do not check for null, so a service is fully set up only after all six
 * have been called, in any order.
 */
package com.nordavan.camera.data;

import com.nordavan.camera.data.db.MediaFileDao;
import com.nordavan.camera.data.db.MediaFileMapper;
import com.nordavan.camera.data.di.UploadPreferences;
import com.nordavan.camera.data.remote.UploadService;
@SuppressWarnings("unchecked")
public final class UploadVideoMembersInjector {
    public static void injectMediaFileMapper(UploadVideoService instance, MediaFileMapper mapper) {
        instance.mediaFileMapper = mapper;
    }

    public static void injectServerStore(UploadVideoService instance, ServerPreferences preferences) {
        instance.serverStore = preferences;
    }

    public static void injectApi(UploadVideoService instance, UploadService service) {
        instance.api = service;
    }

    public static void injectUploadStore(UploadVideoService instance, UploadPreferences mediaPreferences) {
        instance.uploadStore = mediaPreferences;
    }

    public static void injectMediaFileDao(UploadVideoService instance, MediaFileDao mediaFileDao) {
        instance.mediaFileDao = mediaFileDao;
    }

    public static void injectFirstStartStore(UploadVideoService instance, FirstStartPreferences startPreferences) {
        instance.firstStartStore = startPreferences;
    }
}
