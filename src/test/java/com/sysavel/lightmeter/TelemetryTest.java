/*
 * Tests Telemetry's form posts by pointing its static URLs and ids at a fresh stub server before
 * each test. It reads what arrives, in order, from the server's queue, and next checks each post's
 * path before handing back its fields.
 */
package com.sysavel.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import stubs.TelemetryServer;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    TelemetryServer server;

    @Before
    public void pointTelemetryAtTheStub() throws Exception {
        // The Telemetry fields are static, so each test must point them at its own server. Port 0
        // picks a free port, and url reads back the one chosen.
        server = new TelemetryServer(0);
        Telemetry.eventUrl = server.url("/addnewevent");
        Telemetry.leaderboardUrl = server.url("/postleaderboarditem");
        Telemetry.appId = "app-1";
        Telemetry.deviceId = "device-1";
    }

    Map<String, String> next(String path) throws InterruptedException {
        // poll gives null after 10 seconds, so a post that never comes fails at post.path()
        // instead of hanging.
        TelemetryServer.Post post = server.posts.poll(10, TimeUnit.SECONDS);
        assertEquals(path, post.path());
        return post.fields();
    }

    @Test
    public void postEventSendsItsFieldsAndTheTimeForANullValue() throws Exception {
        Telemetry.postEvent(7, "lux 120");
        // Map equality ignores order, so this checks that exactly these four fields were sent, but
        // not their order.
        assertEquals(Map.of("appid", "app-1", "userid", "device-1", "eventid", "7", "value", "lux 120"),
                next("/addnewevent"));

        Telemetry.postEvent(8, null);
        // A null value is replaced by a time: eight digits, a T, six digits, then anything.
        assertTrue(next("/addnewevent").get("value").matches("\\d{8}T\\d{6}.*"));
    }

    @Test
    public void postLeaderboardSendsAnonAndZeroForAnEmptyType() throws Exception {
        Telemetry.postLeaderboard("daily", 42);
        assertEquals(Map.of("appid", "app-1", "userid", "device-1", "username", "anon", "type", "daily", "value", "42"),
                next("/postleaderboarditem"));

        Telemetry.postLeaderboard("", 5);
        assertEquals("0", next("/postleaderboarditem").get("type"));
    }

    @Test
    public void sendDeviceInfoPostsOnceWithTheSensors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A registered light sensor lets the test check that the posted value lists TYPE_LIGHT.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));

        Telemetry.sendDeviceInfo(activity);
        Map<String, String> fields = next("/addnewevent");
        assertEquals("1", fields.get("eventid"));
        assertTrue(fields.get("value").startsWith(Telemetry.getDeviceName()));
        assertTrue(fields.get("value").contains("TYPE_LIGHT"));
        // sendDeviceInfo also stores the name under "name" in the "deviceinfo" preferences.
        String name = activity.getSharedPreferences("deviceinfo", Context.MODE_PRIVATE).getString("name", "");
        assertTrue(name.startsWith(Telemetry.getDeviceName()));

        // The second call must post nothing, so the next post read has to be event 2, not another
        // event 1.
        Telemetry.sendDeviceInfo(activity);
        Telemetry.postEvent(2, "after");
        assertEquals("2", next("/addnewevent").get("eventid"));
    }

    @Test
    public void getDeviceNameJoinsOrUsesTheModelAndCapitalises() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung SM-G900");
        // The model already begins with the manufacturer, so it is used alone, with its first
        // letter capitalised.
        assertEquals("Samsung SM-G900", Telemetry.getDeviceName());

        ShadowBuild.setManufacturer("htc");
        ShadowBuild.setModel("One M8");
        // Otherwise the manufacturer and model are joined with a space, and the first letter is
        // capitalised.
        assertEquals("Htc One M8", Telemetry.getDeviceName());
    }
}
