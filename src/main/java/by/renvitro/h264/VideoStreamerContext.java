/*
 * Holds the state behind the extension's native functions: an OpenGL preview view, the bound
 * broadcaster service and the encoder settings. initialize adds the view and starts binding; the
 * service arrives later in onServiceConnected, and only then can startStreaming and changeCamera
 * work, while setPosition needs just initialize. startStreaming configures and starts the
 * broadcaster, after which a one-second timer checks the connection and posts CONNECTION_LOST to
 * the handler, which stops streaming and sends a status event to the AIR side. dispose releases
 * the service, binding and view.
 */
package by.renvitro.h264;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import io.antmedia.android.broadcaster.ILiveVideoBroadcaster;
import io.antmedia.android.broadcaster.LiveVideoBroadcaster;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoStreamerContext extends FREContext {

    /**
     * Message codes for the handler: the timer posts INCREASE_TIMER every tick and CONNECTION_LOST
     * when the broadcaster is missing or disconnected.
     */
    private static final int INCREASE_TIMER = 1;
    private static final int CONNECTION_LOST = 2;

    private GLSurfaceView glSurfaceView;
    private ILiveVideoBroadcaster liveVideoBroadcaster;
    /**
     * True once bindService registered the connection, even before the service connects; dispose
     * unbinds only when it is set.
     */
    private boolean bound;

    private Timer mTimer;
    private long mElapsedTime;

    /**
     * Bound to the Looper of the thread that builds this context, so messages from the timer
     * thread are handled there.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INCREASE_TIMER:
                    break;
                // Stops the broadcast and timer, then dispatches a status event with code stream
                // and level VS_EVENT_CLOSED.
                case CONNECTION_LOST:
                    stopStreaming();
                    dispatchStatusEventAsync("stream", "VS_EVENT_CLOSED");
                    break;
            }

            return true;
        }
    });

    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        mElapsedTime = 0;
        // Fires every 1000 ms from time zero, so the connection is checked on the very first tick;
        // after five ticks mElapsedTime is 5.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mElapsedTime += 1;
                handler.obtainMessage(INCREASE_TIMER).sendToTarget();

                // A null broadcaster means the service disconnected or the context was disposed,
                // and counts as a lost connection.
                if (liveVideoBroadcaster == null || !liveVideoBroadcaster.isConnected()) {
                    handler.obtainMessage(CONNECTION_LOST).sendToTarget();
                }
            }
        }, 0, 1000);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        // Cleared so the next startTimer builds a new Timer, since a cancelled one rejects new
        // tasks.
        mTimer = null;
        mElapsedTime = 0;
    }

    /**
     * Settings used at the next startStreaming; defaults are 640x480 video at 550000 bps and 20
     * fps, audio at 44100 Hz and 64000 bps.
     */
    private int fps = 20;
    private int audioRateInHz = 44100;
    private int audioBitrate = 64000;
    private int videoBitrate = 550000;
    private int videoWidth = 640;
    private int videoHeight = 480;
    private boolean audio = true;
    private boolean adaptiveStreaming = true;

    public void initialize() {
        Logger.lol("start initialize");
        // The view uses OpenGL ES 2, starts GONE, draws above other surfaces and keeps the screen
        // awake.
        glSurfaceView = new GLSurfaceView(getActivity());
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setVisibility(View.GONE);
        glSurfaceView.setZOrderOnTop(true);
        glSurfaceView.setKeepScreenOn(true);

        getActivity().addContentView(
                glSurfaceView,
                new ViewGroup.LayoutParams(320, 240)
        );

        Logger.lol("connecting to service...");
        Intent intent = new Intent(getActivity(), LiveVideoBroadcaster.class);
        // Binding is asynchronous, so liveVideoBroadcaster stays null until onServiceConnected;
        // start or changeCamera before that throws and is logged by its wrapper.
        boolean connected = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = connected;
        Logger.lol("initialized and connected " + connected);
    }

    public void setParams(
            int videoWidth,
            int videoHeight,
            int videoBitrate,
            int fps,
            int audioRateInHz,
            int audioBitrate
    ) {
        Logger.lol("setParams " + videoWidth + "x" + videoHeight + " " + videoBitrate + " " + fps + " " + audioRateInHz + " " + audioBitrate);

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoBitrate = videoBitrate;
        this.fps = fps;
        this.audioRateInHz = audioRateInHz;
        this.audioBitrate = audioBitrate;
    }

    public void setAdaptiveStreaming(boolean value) {
        Logger.lol("setAdaptiveStreaming " + value);
        this.adaptiveStreaming = value;
    }

    /**
     * Right and bottom are used as width and height: RectF(10, 20, 300, 200) puts a 300x200 view
     * at (10, 20).
     */
    public void setPosition(RectF position) {
        Logger.lol("setPosition " + position);
        glSurfaceView.setX(position.left);
        glSurfaceView.setY(position.top);
        glSurfaceView.getLayoutParams().width = (int) position.right;
        glSurfaceView.getLayoutParams().height = (int) position.bottom;
    }

    public void startStreaming(final String url, RectF position) {
        Logger.lol("startStreaming " + url);

        glSurfaceView.setX(position.left);
        glSurfaceView.setY(position.top);
        glSurfaceView.getLayoutParams().width = (int) position.right;
        glSurfaceView.getLayoutParams().height = (int) position.bottom;

        // Settings are pushed before openCamera so they are in place when the callback below
        // starts broadcasting.
        liveVideoBroadcaster.configure(
                videoWidth,
                videoHeight,
                videoBitrate,
                fps,
                audioRateInHz,
                audioBitrate
        );

        liveVideoBroadcaster.setAdaptiveStreaming(adaptiveStreaming);

        Logger.lol("openCamera...");
        // Passes 1 to openCamera with a callback that starts broadcasting to url; success starts
        // the watchdog timer, failure posts CONNECTION_LOST, ending in the closed status event.
        liveVideoBroadcaster.openCamera(1, new Runnable() {
            @Override
            public void run() {
                Logger.lol("startBroadcasting to " + url);

                if (liveVideoBroadcaster.startBroadcasting(url)) {
                    startTimer();
                } else {
                    handler.sendEmptyMessage(CONNECTION_LOST);
                }
            }
        });
    }

    public void stopStreaming() {
        Logger.lol("stopStreaming");

        // the service may already be gone when the connection-lost message arrives
        if (liveVideoBroadcaster != null) {
            liveVideoBroadcaster.pause();
        }
        // Runs even without a broadcaster, so the watchdog never keeps firing after a loss.
        stopTimer();

        Logger.lol("stopStreaming end");
    }

    public void changeCamera() {
        Logger.lol("switchCamera");

        liveVideoBroadcaster.changeCamera();

        Logger.lol("switchCamera end");
    }

    private int traceDepth;

    /**
     * Logs every descendant depth-first, indented one space per level: a layout under the root
     * prints with one space, its button with two.
     */
    private void traceViews(ViewGroup layout) {
        traceDepth++;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);

            StringBuilder outputBuffer = new StringBuilder(traceDepth);

            for (int j = 0; j < traceDepth; j++) {
                outputBuffer.append(" ");
            }

            Logger.lol(outputBuffer.toString() + child);

            if (child instanceof ViewGroup) {
                traceViews((ViewGroup) child);
            }
        }

        traceDepth--;
    }

    /**
     * Keys are the names the AIR side calls; a fresh set of wrapper objects is made on each
     * getFunctions call.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        Logger.lol("VideoStreamerContext getFunctions");
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        functions.put("initialize", new Initialize());
        functions.put("enableDebug", new EnableDebug());
        functions.put("start", new Start());
        functions.put("stop", new Stop());
        functions.put("adaptiveStreaming", new AdaptiveStreaming());
        functions.put("setParams", new SetParams());
        functions.put("changeCamera", new ChangeCamera());
        functions.put("setPosition", new SetPosition());
        functions.put("stopAudio", new StopAudio());
        functions.put("startAudio", new StartAudio());

        return functions;
    }

    public void addListener() {
        Logger.lol("setAdListener");
    }

    /**
     * Pauses and drops the broadcaster, then unbinds, then detaches the preview view from its
     * parent.
     */
    @Override
    public void dispose() {
        Logger.lol("VideoStreamerContext dispose");

        if (liveVideoBroadcaster != null) {
            liveVideoBroadcaster.pause();
            liveVideoBroadcaster = null;
        }

        // Unbind whenever the binding is registered, connected or not, since unbinding an
        // unregistered connection throws.
        if (bound) {
            getActivity().unbindService(serviceConnection);
            bound = false;
        }

        Logger.lol("remove glSurfaceView");

        // The parent is the content container initialize added the view to; clearing the field
        // makes a second dispose skip this.
        if (glSurfaceView != null) {
            ((ViewGroup) glSurfaceView.getParent()).removeView(glSurfaceView);
            glSurfaceView = null;
        }
    }

    public void startAudio() {
        if (liveVideoBroadcaster != null) {
            liveVideoBroadcaster.sendAudio(true);
        }
    }

    public void stopAudio() {
        if (liveVideoBroadcaster != null) {
            liveVideoBroadcaster.sendAudio(false);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.lol("broadcastReceiver");
        }
    };

    /**
     * Connecting sets liveVideoBroadcaster and disconnecting clears it, which a running timer then
     * reports as a lost connection.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.lol("onServiceConnected " + liveVideoBroadcaster);

            // Bound to the local service: cast the IBinder and get the service instance
            LiveVideoBroadcaster.LocalBinder binder = (LiveVideoBroadcaster.LocalBinder) service;

            // Keeps the first instance on repeat connections; after a disconnect the field is
            // null, so the new service is fetched and given the current view.
            if (liveVideoBroadcaster == null) {
                liveVideoBroadcaster = binder.getService();

                Logger.lol("init()");
                liveVideoBroadcaster.init(getActivity(), glSurfaceView);
            }

            Logger.lol("onServiceConnected end");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.lol("onServiceDisconnected");
            liveVideoBroadcaster = null;
        }
    };
}
