/*
 * Runs extensions under test against a Robolectric activity and device. `start` builds and resumes
 * the activity and hands it to the `AndroidActivityWrapper` singleton. It also grants location,
 * turns on the network provider, binds the broadcaster service, and records each status event into
 * the static `events` list. The `run` test reads the file that the `calls` property names, splits
 * each line into words, and `perform` acts on the first word. `load` must come before `call` and
 * `dispose`, which use the `extension`, `context` and `functions` fields it sets. The tests call
 * the static helpers directly, and `HostGeocoder` answers `Geocoder` lookups from the `addresses`
 * list that `address` fills.
 */
package example;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import io.antmedia.android.broadcaster.LiveVideoBroadcaster;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example host: it plays the AIR runtime and the device for the extensions, and runs the
 * calls in the file that -Dcalls names (see README.md). Tests use its pieces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AirHost.HostGeocoder.class)
public class AirHost {

    /** Each status event that a context dispatched, as "CODE LEVEL". */
    public static final List<String> events = new ArrayList<String>();
    /**
     * Static so that the `HostGeocoder` shadow, which Robolectric creates on its own, reads the
     * same list that `address` fills; `start` empties it.
     */
    private static final List<Address> addresses = new ArrayList<Address>();
    /**
     * Set by `start`; `fix` and `location` read it, so `start` must run before them.
     */
    private static Activity activity;

    /**
     * `extension`, `context` and `functions` are set together by a `load` line, and later `call`
     * and `dispose` lines use the last loaded ones.
     */
    private FREExtension extension;
    private FREContext context;
    private Map<String, FREFunction> functions;

    /**
     * Builds and resumes the activity that AIR runs, grants it location, and sets up the
     * broadcaster service so that binding to it connects as on a phone.
     */
    public static Activity start() {
        // Both static lists outlive one test or run in the JVM, so they are emptied here to start
        // without old events or addresses.
        events.clear();
        addresses.clear();
        // `setup()` drives the activity through create, start and resume, so extensions can add
        // views to its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Extensions reach the activity through `FREContext.getActivity`, which reads this
        // wrapper.
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // With the network provider on, `getProviders(true)` in `fix` includes it, so fixes reach
        // listeners on it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The service instance is created here, and its binder is registered for its component
        // name, so an extension's `bindService` connects to this instance.
        LiveVideoBroadcaster service = Robolectric.setupService(LiveVideoBroadcaster.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, LiveVideoBroadcaster.class), service.onBind(null));
        // The listener field in `FREContext` is static, so each `start` replaces the previous one;
        // each event is printed and stored as code and level joined by a space.
        FREContext.setStatusEventListener((code, level) -> {
            System.out.println("event " + code + " " + level);
            events.add(code + " " + level);
        });
        return activity;
    }

    /** An ActionScript value written as the calls file writes it. */
    public static FREObject arg(String word) {
        // The order of tests decides the type. "true" becomes a Boolean, "10" an Integer, "20.5"
        // or "-.5" a Double. "1." matches neither number pattern and stays a String.
        if (word.equals("true") || word.equals("false")) {
            return new FREObject(Boolean.valueOf(word));
        } else if (word.matches("-?\\d+")) {
            return new FREObject(Integer.valueOf(word));
        } else if (word.matches("-?\\d*\\.\\d+")) {
            return new FREObject(Double.valueOf(word));
        } else if (word.matches("\\[.*]")) {
            // "[home,far]" becomes an `FREArray` of the Strings "home" and "far", and "[]" an
            // empty array. Items are split on commas and never parsed further, so "[1,2]" holds
            // the Strings "1" and "2".
            String inner = word.substring(1, word.length() - 1);
            return new FREArray(inner.isEmpty() ? new FREObject[0]
                    : Pattern.compile(",").splitAsStream(inner).map(FREObject::newObject).toArray(FREObject[]::new));
        } else if (word.matches("'.*'")) {
            // Strips the outer quotes, so "'10'" stays the String "10" and a quoted word may hold
            // spaces.
            return new FREObject(word.substring(1, word.length() - 1));
        }
        // Any other word is passed as the raw String, for example a JSON object written with
        // single quotes inside braces.
        return new FREObject(word);
    }

    /**
     * Converts each word through `arg`, keeping the order; no words give an empty array.
     */
    public static FREObject[] args(String... words) {
        FREObject[] args = new FREObject[words.length];
        for (int i = 0; i < words.length; i++) {
            args[i] = arg(words[i]);
        }
        return args;
    }

    /** Runs the main looper for ms of real and looper time: timers, posted messages. */
    public static void waitFor(long ms) throws InterruptedException {
        // Steps of 50 ms, so `ms` rounds up to a multiple of 50: `waitFor(1)` runs one step and
        // `waitFor(0)` none. The real sleep gives other threads such as socket work time, while
        // `idleFor` advances the looper clock so delayed messages fire.
        for (long waited = 0; waited < ms; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The device reports this fix on each provider that is on. */
    public static void fix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // One `Location` per enabled provider, stamped with the current wall and elapsed-realtime
        // clocks so the fix counts as fresh.
        for (String provider : manager.getProviders(true)) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
        // Runs the callbacks that the fix posted, so their events are recorded before `fix`
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's location switch. */
    public static void location(boolean on) {
        // Switches location for the whole device, apart from the per-provider switches that
        // `start` and the tests set.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    /** The device's geocoder knows this address. */
    public static void address(double latitude, double longitude, String line) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, line);
        address.setFeatureName(line);
        addresses.add(address);
    }

    /** Answers from the addresses the calls gave: nearest first for a location, matching lines for a name. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {

        /**
         * Sorts every registered address by distance from the query and keeps at most
         * `maxResults`. For example, 50.4,30.5 puts an address at 50.45,30.52 before one at
         * 53.9025,27.5615. With no addresses it returns an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses.stream().sorted(Comparator.comparingDouble(address -> {
                float[] distance = new float[1];
                Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), distance);
                return distance[0];
            })).limit(maxResults).collect(Collectors.toList());
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return addresses.stream()
                    .filter(address -> address.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))
                    .limit(maxResults).collect(Collectors.toList());
        }
    }

    @Test
    public void run() throws Exception {
        // Sends the extensions' log lines to standard output along with the host's own.
        ShadowLog.stream = System.out;
        start();
        // The `calls` property must name a readable file; each line is one call.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            List<String> words = new ArrayList<String>();
            // Tokens are a single-quoted run, which may hold spaces, or a '#' that starts a
            // comment, or any other non-blank run. "address 1 2 'A B' # c" gives address, 1, 2 and
            // 'A B', and stops at the comment.
            Matcher matcher = Pattern.compile("'[^']*'|#.*|\\S+").matcher(line);
            while (matcher.find() && !matcher.group().startsWith("#")) {
                words.add(matcher.group());
            }
            // Blank and comment-only lines do nothing.
            if (words.isEmpty()) {
                continue;
            }
            System.out.println("> " + String.join(" ", words));
            perform(words);
            // Prints each activity started for a result since the last line, so a later `result`
            // line can pass back its request code.
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                System.out.println("started " + started.intent.getAction() + " for result " + started.requestCode);
            }
        }
    }

    private void perform(List<String> words) throws Exception {
        switch (words.get(0)) {
            case "load":
                // The word is a fully qualified class name, and the class needs a public
                // no-argument constructor.
                extension = (FREExtension) Class.forName(words.get(1)).getDeclaredConstructor().newInstance();
                extension.initialize();
                context = extension.createContext("");
                functions = context.getFunctions();
                // A `TreeSet` gives a sorted, stable listing of the function names.
                System.out.println("functions " + new TreeSet<String>(functions.keySet()));
                break;
            case "call":
                try {
                    // An unknown function name makes `get` return null and the call throw a
                    // `NullPointerException`. A result that holds no String makes `getAsString`
                    // throw `IllegalStateException`. Both are `RuntimeException`s, so they are
                    // printed as "throws" and the run goes on.
                    FREObject result = functions.get(words.get(1)).call(context,
                            args(words.subList(2, words.size()).toArray(new String[0])));
                    System.out.println("returns " + (result == null ? null : result.getAsString()));
                } catch (RuntimeException e) {
                    System.out.println("throws " + e);
                }
                break;
            case "wait":
                waitFor(Long.parseLong(words.get(1)));
                break;
            case "fix":
                fix(Double.parseDouble(words.get(1)), Double.parseDouble(words.get(2)));
                break;
            case "address":
                // The line text goes through `arg`, so a quoted line loses its quotes; an unquoted
                // number would become an Integer and `getAsString` would throw.
                address(Double.parseDouble(words.get(1)), Double.parseDouble(words.get(2)), arg(words.get(3)).getAsString());
                break;
            case "location":
                // Any word other than "on" turns location off.
                location(words.get(1).equals("on"));
                break;
            case "dialog":
                // The latest dialog may already be dismissed, so it is reported only while
                // showing. Its positive button is then clicked and the looper idled so the click
                // handler runs.
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                if (dialog == null || !dialog.isShowing()) {
                    System.out.println("no dialog");
                    break;
                }
                System.out.println("dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                break;
            case "result":
                // Delivers the request and result codes, with null data, to every result listener
                // registered with the wrapper.
                AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(
                        Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)), null);
                break;
            case "dispose":
                context.dispose();
                extension.dispose();
                break;
            default:
                // An unknown keyword ends the whole run with this exception.
                throw new IllegalArgumentException("unknown call " + words.get(0));
        }
    }
}
