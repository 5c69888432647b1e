package com.nordavan.camera.ui.rumblevideoplayer;

import java.lang.reflect.Constructor;
import stubs.server.Account;
import stubs.server.Request;
import stubs.server.StubServer;
import stubs.server.Video;

/** The replacement server's side of the uploaded-video player tests (Kotlin tests don't see stubs/server). */
final class ServerVideos {
  private ServerVideos() {}

  /** Puts video fid on the server, owned by a new account; returns the user JSON the app keeps once signed in. */
  static String ownedBy(String username, long fid) throws Exception {
    StubServer server = StubServer.get();
    Account account = server.addAccount(username, username + "@mail.example", "secret");
    put(username, fid);
    return "{\"user_id\":" + account.id + ",\"username\":\"" + username + "\",\"email\":\"" + account.email
        + "\",\"api_key\":\"" + account.apiKey + "\"}";
  }

  static void put(String owner, long fid) throws Exception {
    Constructor<Video> video = Video.class.getDeclaredConstructor(long.class, String.class);
    video.setAccessible(true);
    StubServer.get().videos.put(fid, video.newInstance(fid, owner));
  }

  static boolean has(long fid) { return StubServer.get().videos.containsKey(fid); }

  /** The fid of the last content delete the server received. */
  static String lastDeleted() {
    Request r = StubServer.get().last("/account/content");
    return r == null ? null : r.param("fid");
  }
}
