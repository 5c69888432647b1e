package com.nordavan.camera;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import stubs.server.StubServer;

/**
 * Robolectric runner for tests that reach the backend: starts the replacement server (stubs/server) and
 * keeps its package out of Robolectric's sandbox class loader, so every test class, in any sandbox, sees
 * the one server of this JVM and its state.
 */
public class AppTestRunner extends RobolectricTestRunner {
  public AppTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
    StubServer.get();
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("stubs.server")
        .build();
  }

  /**
   * Each test is a new start of the app, as Android gives it: a new process (the SDKs' static singletons, Snackbar's queue,
   * which the sandbox keeps from test to test, start empty) whose manifest content providers
   * (FirebaseInitProvider, FacebookInitProvider) are created before Application.onCreate; Robolectric leaves
   * that off unless asked.
   */
  @Override
  protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
    ClassLoader loader = sandbox.getRobolectricClassLoader();
    Class.forName("com.google.firebase.FirebaseApp", true, loader).getMethod("clearInstancesForTest").invoke(null);
    staticField(loader, "com.google.firebase.messaging.FirebaseMessaging", "store").set(null, null);
    // a Snackbar left showing by the last test, its window gone, would hold every later one in the queue
    staticField(loader, "com.google.android.material.snackbar.SnackbarManager", "snackbarManager").set(null, null);
    ((Map<?, ?>) staticField(loader, "androidx.core.app.JobIntentService", "sClassWorkEnqueuer").get(null)).clear();
    Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
    environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
    super.beforeTest(sandbox, method, bootstrappedMethod);
  }

  private static Field staticField(ClassLoader loader, String className, String name) throws Exception {
    Field field = Class.forName(className, true, loader).getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }
}
