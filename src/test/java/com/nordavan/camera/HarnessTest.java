package com.nordavan.camera;

import static org.junit.Assert.assertEquals;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import stubs.server.StubServer;

/** The app's host names reach the replacement server over HTTPS from inside the Robolectric sandbox. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class) // independent of the app, which does not build whole yet
public class HarnessTest {
  @Test
  public void appHostReachesStubServer() throws Exception {
    okhttp3.Request call = new okhttp3.Request.Builder().url("https://videohost.example/?probe=1").build();
    try (Response response = new OkHttpClient().newCall(call).execute()) {
      assertEquals(404, response.code());
    }
    assertEquals("probe=1", StubServer.get().last("/").query);
  }
}
