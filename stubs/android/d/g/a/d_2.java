// Stand-in for the shake-to-feedback helper that MainActivity calls under the name d.g.a.d_2: no
// served library is known to match it. While an activity is resumed it listens to the
// accelerometer; a shake opens a mail to the recipient with the subject.
package d.g.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;

public class d_2 implements SensorEventListener {

    /** Sensitivity: how hard the phone must be shaken, as acceleration in m/s² (gravity is 9.81). */
    public enum g_2 {
        NORMAL(13);

        final float threshold;

        g_2(float threshold) {
            this.threshold = threshold;
        }
    }

    /** A shake is this many strong readings within SHAKE_WINDOW_NS. */
    private static final int SHAKE_SAMPLES = 3;
    private static final long SHAKE_WINDOW_NS = 500_000_000L;

    private static d_2 current;

    private final Activity activity;
    private final SensorManager sensorManager;
    private float threshold = g_2.NORMAL.threshold;
    private String subject = "";
    private String recipient = "";
    private final long[] strongTimes = new long[SHAKE_SAMPLES];
    private int strongCount;

    /** Starts listening for shakes, replacing the helper started before. */
    public d_2(Activity activity) {
        this.activity = activity;
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        j();
        current = this;
        Sensor accelerometer = sensorManager == null ? null
                : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /** Sets the sensitivity. */
    public d_2 a(g_2 sensitivity) {
        threshold = sensitivity.threshold;
        return this;
    }

    /** Sets the mail subject. */
    public d_2 b(String subject) {
        this.subject = subject;
        return this;
    }

    /** Sets the mail recipient. */
    public d_2 a(String recipient) {
        this.recipient = recipient;
        return this;
    }

    /** Stops listening. */
    public static void j() {
        if (current != null && current.sensorManager != null) {
            current.sensorManager.unregisterListener(current);
        }
        current = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (x * x + y * y + z * z < threshold * threshold) {
            return;
        }
        strongTimes[strongCount % SHAKE_SAMPLES] = event.timestamp;
        strongCount++;
        long oldest = strongTimes[strongCount % SHAKE_SAMPLES];
        if (strongCount >= SHAKE_SAMPLES && event.timestamp - oldest <= SHAKE_WINDOW_NS) {
            strongCount = 0;
            sendFeedback();
        }
    }

    private void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no mail app: nothing to open
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
