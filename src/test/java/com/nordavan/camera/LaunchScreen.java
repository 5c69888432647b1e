package com.nordavan.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (host's part only): `mvn -B -q test-compile exec:exec@launch` runs main(), which hands
 * this class to JUnit. AppTestRunner starts the replacement server; Robolectric creates the application
 * named by the manifest (RumbleApp); the launcher activity the manifest names (DispatchActivity) is started
 * and the activities it opens are followed to MainActivity, whose visible views and texts are printed and
 * whose screen is written to target/launch-screen.png. Not a test (its name does not end in Test).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {
  private static final String MAIN = "com.nordavan.camera.ui.main.MainActivity";

  public static void main(String[] args) {
    Result result = new JUnitCore().run(Request.method(LaunchScreen.class, "show"));
    for (Failure f : result.getFailures()) System.err.println(f.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void show() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("application " + app.getClass().getName());
    // as on a phone where the person has already allowed what the app asks for
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity activity = null;
    while (activity == null || !activity.getClass().getName().equals(MAIN)) {
      if (intent == null) throw new AssertionError("the app stopped at " + activity.getClass().getName());
      System.out.println("starting " + intent.getComponent().getClassName());
      activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
          .setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      intent = shadowOf(activity).getNextStartedActivity();
    }
    if (intent != null) System.out.println("MainActivity then asks for " + intent.getComponent().getClassName());

    View screen = activity.getWindow().getDecorView();
    System.out.println("screen of " + MAIN + ":");
    print(screen, "  ");
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File png = new File("target/launch-screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("picture of the screen: " + png);
  }

  /** One line per view that is on screen: type, id, text, description, size. */
  private static void print(View v, String indent) {
    if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
    StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      try {
        line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
      } catch (Resources.NotFoundException e) {
        line.append(" #").append(v.getId());
      }
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
    if (v.getContentDescription() != null) line.append(" [").append(v.getContentDescription()).append(']');
    System.out.println(line.append("  ").append(v.getWidth()).append('x').append(v.getHeight()));
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
  }
}
