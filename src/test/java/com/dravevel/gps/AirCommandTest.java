/*
 * Tests the single "command" function of `MyExtension` through `AirHost`. Each call passes its
 * words, with the command's name first, as ActionScript values to that function, with
 * `MyExtension.AS3_CONTEXT` as the context. Results come back as JSON strings, as status events in
 * `AirHost.events`, or as log lines under the `ExConsts.ANE_NAME` tag. The device is driven with
 * `AirHost.fix`, `address` and `location`. `HostGeocoder` is installed so that geocoding answers
 * come from the addresses each test registers.
 */
package com.dravevel.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import example.AirHost;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import nativeTestGps.ExConsts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AirHost.HostGeocoder.class)
public class AirCommandTest {

    /**
     * Unquoted, so `AirHost.arg` passes this JSON, written with single quotes, as a String. Its
     * transition value 7 appears in each of home's trace lines.
     */
    private static final String HOME = "{'id':'home','latitude':53.9025,'longitude':27.5615,'radius':100,"
            + "'transition':7,'expiration':-1000,'loiteringDelay':500}";
    /** Quoted, as a String and not an array of strings. */
    private static final String FAR = "'[{\"id\":\"far\",\"latitude\":50.45,\"longitude\":30.52,\"radius\":100,"
            + "\"transition\":3,\"expiration\":-1000,\"loiteringDelay\":-1000}]'";

    private Activity activity;
    private MyExtension extension;
    private FREFunction command;

    @Before
    public void setUp() {
        activity = AirHost.start();
        extension = new MyExtension();
        // The first test reads `MyExtension.AS3_CONTEXT` right after this, so `createContext` is
        // expected to set that static field.
        command = extension.createContext("").getFunctions().get("command");
    }

    private FREObject call(String... words) {
        return command.call(MyExtension.AS3_CONTEXT, AirHost.args(words));
    }

    private JSONObject callForJson(String... words) throws Exception {
        // Commands that answer in JSON return the text as a String `FREObject`.
        return new JSONObject(call(words).getAsString());
    }

    private static List<String> traces() {
        // Messages logged under the extension's name, in the order logged.
        return ShadowLog.getLogsForTag(ExConsts.ANE_NAME).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void loadGivesOneCommandAndDisposeClearsTheContext() {
        assertEquals(1, MyExtension.AS3_CONTEXT.getFunctions().size());
        extension.dispose();
        // `dispose` is expected to clear the static context.
        assertNull(MyExtension.AS3_CONTEXT);
    }

    @Test
    public void isTestVersionShowsTheDemoDialog() {
        call("isTestVersion");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("DEMO ANE!", shadowOf(dialog).getTitle());
        // The message names the extension in single quotes.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("'" + ExConsts.ANE_NAME + "'"));
    }

    @Test
    public void getStateFollowsTheDevice() throws Exception {
        assertTrue(callForJson("getState").getBoolean("isGpsAvailable"));
        // With GPS switched off, the network provider that `AirHost.start` turned on still reports
        // as available.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        JSONObject state = callForJson("getState");
        assertEquals(false, state.getBoolean("isGpsAvailable"));
        assertEquals(true, state.getBoolean("isNetworkAvailable"));
    }

    @Test
    public void getLastLocationGivesTheLastFix() throws Exception {
        // Before any fix there is no last location, and the command returns null.
        assertNull(call("getLastLocation"));
        AirHost.fix(53.9, 27.56);
        JSONObject last = callForJson("getLastLocation");
        assertEquals(53.9, last.getDouble("latitude"), 1e-9);
        assertEquals(27.56, last.getDouble("longitude"), 1e-9);
    }

    @Test
    public void getCurrentLocationGivesOneEvent() {
        call("getCurrentLocation");
        AirHost.fix(53.9, 27.56);
        AirHost.fix(53.8, 27.5);
        // Only the first fix produces an event, and its JSON starts with that fix's latitude 53.9.
        assertEquals(1, AirHost.events.size());
        assertTrue(AirHost.events.get(0).startsWith("onLocationUpdated {\"latitude\":53.9,"));
    }

    @Test
    public void startLocationGivesAnEventEachFixUntilStopped() throws Exception {
        // The three words reach the command as the Integers 2, 10 and 1000.
        call("startLocation", "2", "10", "1000");
        AirHost.fix(53.9, 27.56);
        AirHost.waitFor(1100);
        AirHost.fix(53.8, 27.5);
        // Two fixes 1100 ms apart give one event each.
        assertEquals(2, AirHost.events.size());

        call("stopLocation");
        AirHost.waitFor(1100);
        AirHost.fix(53.9, 27.56);
        // After `stopLocation` a further fix adds no event.
        assertEquals(2, AirHost.events.size());
    }

    @Test
    public void geocodingAnswersWithTheDevicesAddresses() throws Exception {
        AirHost.address(53.9025, 27.5615, "Independence Ave 1");
        AirHost.address(50.45, 30.52, "Khreshchatyk 22");

        // 50.4,30.5 lies nearest the Khreshchatyk address, so that address comes first in the
        // reverse answer.
        call("geocodingReverse", "50.4", "30.5");
        call("geocodingDirect", "independence");

        // Each event is the code, a space, then the level, which here holds a JSON array of
        // addresses; splitting at the first space separates them.
        String[] reverse = AirHost.events.get(0).split(" ", 2);
        assertEquals("onGeocodingReverse", reverse[0]);
        JSONObject nearest = new JSONArray(reverse[1]).getJSONObject(0);
        assertEquals("Khreshchatyk 22", nearest.getJSONArray("addressLines").getString(0));
        assertEquals("Khreshchatyk 22", nearest.getString("featureName"));
        String[] direct = AirHost.events.get(1).split(" ", 2);
        assertEquals("onGeocodingDirect", direct[0]);
        JSONArray found = new JSONArray(direct[1]);
        assertEquals(1, found.length());
        assertEquals(53.9025, found.getJSONObject(0).getDouble("latitude"), 1e-9);
    }

    @Test
    public void geofencesTraceTheirTransitionsWhileStarted() throws Exception {
        call("geofencingAdd", HOME);
        call("geofencingAddAll", FAR);
        // A fence with only an id and coordinates; the expected traces contain no line for "bad".
        call("geofencingAdd", "{'id':'bad','latitude':53.9025,'longitude':27.5615}");
        call("geofencingStart");

        AirHost.fix(53.9025, 27.5615);
        AirHost.waitFor(600);
        AirHost.fix(53.9026, 27.5615);
        AirHost.fix(50.45, 30.52);
        call("geofencingRemove", "far");
        AirHost.fix(53.9025, 27.5615);

        List<String> transitions = traces().stream().filter(msg -> msg.contains("---- transition")).collect(Collectors.toList());
        // Expected sequence: the first fix gives home 1. The 600 ms wait, past home's
        // loiteringDelay of 500, adds home 4. The fix about 11 m away adds nothing. The jump to
        // far gives home 2 and far 1. After far is removed, the return home gives only home 1.
        assertEquals(Arrays.asList("AirCommand: home: 1 ---- transition: 7",
                "AirCommand: home: 4 ---- transition: 7", "AirCommand: home: 2 ---- transition: 7",
                "AirCommand: far: 1 ---- transition: 3", "AirCommand: home: 1 ---- transition: 7"), transitions);
    }

    @Test
    public void geofencingCommandsWorkBeforeAnyAdd() {
        // Removing, stopping and starting before any add must not throw. A fence added after
        // `geofencingStart` is still traced on the next fix.
        call("geofencingRemove", "home");
        // "[home,far]" reaches the command as an `FREArray` of two Strings.
        call("geofencingRemoveAll", "[home,far]");
        call("geofencingStop");
        call("geofencingStart");
        call("geofencingAdd", HOME);
        AirHost.fix(53.9025, 27.5615);
        assertTrue(traces().contains("AirCommand: home: 1 ---- transition: 7"));
    }

    @Test
    public void locationSettingsResultStartsTheUpdates() {
        AirHost.location(false);
        call("getCurrentLocation");
        // With location off, `getCurrentLocation` starts the location settings screen for a
        // result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());

        AirHost.location(true);
        // Even a cancelled result for that request code starts the updates once location is on, so
        // the next fix gives one event.
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        AirHost.fix(53.9, 27.56);
        assertEquals(1, AirHost.events.size());
    }

    @Test
    public void disposeCommandStopsUpdatesAndUnknownCommandsThrow() {
        call("startLocation", "0", "0", "0");
        // After the `dispose` command, a fix dispatches nothing.
        call("dispose");
        AirHost.fix(53.9, 27.56);
        assertEquals(0, AirHost.events.size());
        // An unknown command name throws `IllegalArgumentException` out of `call`.
        assertThrows(IllegalArgumentException.class, () -> call("locate"));
    }
}
