/*
 * Puts a BarChartView into an activity, draws it empty and again after eight values, and saves the
 * image as a PNG. Then it aims Telemetry at a local stub server and waits for its three posts.
 */
package com.sysavel.lightmeter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.TelemetryServer;

/** The calling app's part, under Robolectric: mvn -B test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarChartView chart = new BarChartView(activity, null);
        activity.setContentView(chart);
        // Running the main looper lets the layout pass size the chart. Until then getWidth and
        // getHeight are 0, and createBitmap would throw.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        for (int v : new int[] {40, 65, 90, 120, 75, 30, 55, 80}) {
            chart.push(v);
        }
        chart.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/chart.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Port 0 takes any free port, and url builds addresses from the port actually bound.
        TelemetryServer server = new TelemetryServer(0);
        Telemetry.eventUrl = server.url("/addnewevent");
        Telemetry.leaderboardUrl = server.url("/postleaderboarditem");
        Telemetry.appId = "example-app";
        Telemetry.deviceId = "example-device";
        Telemetry.sendDeviceInfo(activity);
        Telemetry.postEvent(3, "lux 250");
        Telemetry.postLeaderboard("brightest", 250);
        // Each of the three calls above should arrive as one post. poll gives null after 10
        // seconds, so a lost post fails here.
        for (int i = 0; i < 3; i++) {
            assertNotNull(server.posts.poll(10, TimeUnit.SECONDS));
        }
    }
}
