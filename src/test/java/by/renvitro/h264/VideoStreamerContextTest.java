/*
 * Tests the ten functions of `VideoStreamerContext` on the host from `AirHost`. Each test gets a
 * fresh activity and context, plus a loopback `ServerSocket` on a free port that plays the RTMP
 * server the broadcaster connects to. Most tests call `initialize` first, which adds a view and
 * starts the broadcaster, then check the view in the activity's content, the broadcaster's log
 * lines, or the status events in `AirHost.events`. `tearDown` closes the socket and stops the
 * context's timer after every test.
 */
package by.renvitro.h264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.fre.FREFunction;

import example.AirHost;

import io.antmedia.android.broadcaster.LiveVideoBroadcaster;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoStreamerContextTest {

    private Activity activity;
    private VideoStreamerContext context;
    private Map<String, FREFunction> functions;
    private ServerSocket server;

    @Before
    public void setUp() throws Exception {
        activity = AirHost.start();
        context = (VideoStreamerContext) new VideoStreamerExtension().createContext("");
        functions = context.getFunctions();
        // Port 0 lets the system choose a free port; the backlog is 1, and only loopback
        // connections are accepted.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        context.stopTimer();
    }

    private void call(String name, String... words) {
        // Every function here is expected to return null; any other value fails the test.
        assertNull(functions.get(name).call(context, AirHost.args(words)));
    }

    private void initialize() throws InterruptedException {
        call("initialize");
        // 100 ms of looper time lets what `initialize` posted to the main looper run before the
        // checks.
        AirHost.waitFor(100);
    }

    private void start(int port) {
        // The size words pass through `AirHost.arg`, so they reach `start` as Integers.
        call("start", "rtmp://127.0.0.1:" + port + "/live/stream", "0", "0", "320", "240");
    }

    private static List<String> broadcasterLog() {
        // Only the messages logged under the broadcaster's tag, in the order logged.
        return ShadowLog.getLogsForTag(LiveVideoBroadcaster.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void loadGivesTheTenFunctions() {
        assertEquals(new TreeSet<String>(Arrays.asList("initialize", "enableDebug", "start", "stop", "adaptiveStreaming",
                "setParams", "changeCamera", "setPosition", "stopAudio", "startAudio")), functions.keySet());
    }

    @Test
    public void initializeAddsAHiddenViewAndInitsTheBoundBroadcaster() throws Exception {
        initialize();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The view that `initialize` added is the last child of the content view.
        View view = content.getChildAt(content.getChildCount() - 1);
        assertTrue(view instanceof GLSurfaceView);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(320, view.getLayoutParams().width);
        assertEquals(240, view.getLayoutParams().height);
        assertEquals(Arrays.asList("init GLSurfaceView"), broadcasterLog());
    }

    @Test
    public void enableDebugTurnsLoggingOn() {
        // Starts from false so that the assertion shows `enableDebug` set the flag.
        Logger.DEBUG = false;
        call("enableDebug");
        assertTrue(Logger.DEBUG);
    }

    @Test
    public void setPositionPlacesAndSizesTheView() throws Exception {
        initialize();
        call("setPosition", "10", "20.5", "160", "120");

        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.getChildAt(content.getChildCount() - 1);
        assertEquals(10f, view.getX(), 0);
        assertEquals(20.5f, view.getY(), 0);
        assertEquals(160, view.getLayoutParams().width);
        assertEquals(120, view.getLayoutParams().height);
    }

    @Test
    public void startHandsOnTheParamsOpensCameraOneAndConnects() throws Exception {
        initialize();
        // Only the six-value `setParams` appears in the expected log as a configure line. The
        // later five-value call leaves no configure line, and the camera opened is 1.
        call("setParams", "1280", "720", "900000", "25", "48000", "96000");
        call("adaptiveStreaming", "false");
        call("setParams", "1", "2", "3", "4", "5");
        start(server.getLocalPort());
        AirHost.waitFor(100);

        // `accept` blocks until the broadcaster connects, and try-with-resources closes the
        // accepted socket when the block ends.
        try (Socket accepted = server.accept()) {
            AirHost.waitFor(1200);
            assertEquals(Arrays.asList("init GLSurfaceView", "configure 1280x720 900000 25 48000 96000",
                    "setAdaptiveStreaming false", "openCamera 1",
                    "startBroadcasting rtmp://127.0.0.1:" + server.getLocalPort() + "/live/stream connected"), broadcasterLog());
            // A held connection dispatches no status event, even after 1200 ms more.
            assertEquals(0, AirHost.events.size());
        }
    }

    @Test
    public void failedStartAndLostConnectionDispatchClosed() throws Exception {
        initialize();
        // Opening and then closing a socket yields a port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        start(closed.getLocalPort());
        AirHost.waitFor(200);
        // The refused connection dispatches code "stream" with level "VS_EVENT_CLOSED".
        assertEquals(Arrays.asList("stream VS_EVENT_CLOSED"), AirHost.events);

        start(server.getLocalPort());
        AirHost.waitFor(200);
        // The server accepts and closes at once, so the broadcaster loses an established
        // connection; within 2500 ms a second closed event is expected.
        server.accept().close();
        AirHost.waitFor(2500);
        assertEquals(Arrays.asList("stream VS_EVENT_CLOSED", "stream VS_EVENT_CLOSED"), AirHost.events);
    }

    @Test
    public void stopClosesTheConnectionAndIsSafeBeforeBinding() throws Exception {
        // Before `initialize` no broadcaster is bound, yet `stop` must still return null without
        // throwing.
        call("stop");
        initialize();
        start(server.getLocalPort());
        AirHost.waitFor(200);

        try (Socket accepted = server.accept()) {
            call("stop");
            // A read of -1 shows that the broadcaster closed its end of the connection.
            assertEquals(-1, accepted.getInputStream().read());
            AirHost.waitFor(1200);
            // Closing by `stop` dispatches no closed event.
            assertEquals(0, AirHost.events.size());
        }
    }

    @Test
    public void cameraAndAudioReachTheBroadcasterOnceBound() throws Exception {
        call("enableDebug");
        call("changeCamera");
        call("stopAudio");
        // Before `initialize`, with debug on, these calls return null and a `NullPointerException`
        // is expected in the "AneH264Streamer" log.
        assertTrue(ShadowLog.getLogsForTag("AneH264Streamer").stream().anyMatch(item -> item.msg.contains("NullPointerException")));

        initialize();
        start(server.getLocalPort());
        AirHost.waitFor(100);
        call("changeCamera");
        call("stopAudio");
        call("startAudio");

        List<String> log = broadcasterLog();
        // Only the last three broadcaster lines are checked: the camera switches from 1 to 0, then
        // audio goes off and on.
        assertEquals(Arrays.asList("changeCamera 0", "sendAudio false", "sendAudio true"), log.subList(log.size() - 3, log.size()));
    }

    @Test
    public void disposeUnbindsTheServiceAndRemovesTheView() throws Exception {
        initialize();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.getChildAt(content.getChildCount() - 1);

        context.dispose();

        // Exactly one service connection is unbound by `dispose`.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        assertNull(view.getParent());
        // `dispose` pauses the broadcaster as its last logged step.
        assertEquals("pause", broadcasterLog().get(broadcasterLog().size() - 1));
    }
}
