// Stand-in for the live video broadcaster library's service. There is no camera and no encoder:
// the stream is a plain TCP connection to the rtmp URL's host and port, over which nothing is
// sent, and each call is written to Android's log under one tag.
package io.antmedia.android.broadcaster;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LiveVideoBroadcaster extends Service implements ILiveVideoBroadcaster {

    public static final String TAG = "LiveVideoBroadcaster";
    private static final int RTMP_PORT = 1935;

    private final IBinder binder = new LocalBinder();
    private int cameraId;
    private volatile Socket socket;

    public class LocalBinder extends Binder {
        public LiveVideoBroadcaster getService() {
            return LiveVideoBroadcaster.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void init(Activity activity, GLSurfaceView glView) {
        Log.i(TAG, "init " + glView.getClass().getSimpleName());
    }

    @Override
    public void configure(int videoWidth, int videoHeight, int videoBitrate, int fps, int audioRateInHz, int audioBitrate) {
        Log.i(TAG, "configure " + videoWidth + "x" + videoHeight + " " + videoBitrate + " " + fps + " "
                + audioRateInHz + " " + audioBitrate);
    }

    @Override
    public void setAdaptiveStreaming(boolean enable) {
        Log.i(TAG, "setAdaptiveStreaming " + enable);
    }

    @Override
    public void openCamera(int cameraId, Runnable onOpened) {
        this.cameraId = cameraId;
        Log.i(TAG, "openCamera " + cameraId);
        new Handler(Looper.getMainLooper()).post(onOpened);
    }

    @Override
    public boolean startBroadcasting(String url) {
        Uri uri = Uri.parse(url);
        int port = uri.getPort() == -1 ? RTMP_PORT : uri.getPort();
        final Socket connection = new Socket();
        try {
            // The connect blocks the calling thread for up to 5000 ms, and no RTMP handshake
            // follows, so any reachable port counts as success even if nothing there speaks RTMP.
            connection.connect(new InetSocketAddress(uri.getHost(), port), 5000);
        } catch (IOException | IllegalArgumentException e) {
            Log.i(TAG, "startBroadcasting " + url + " failed: " + e);
            return false;
        }
        socket = connection;
        Log.i(TAG, "startBroadcasting " + url + " connected");
        // The server sends nothing this side reads; its end of stream means it closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (connection.getInputStream().read() != -1) {
                        // discard
                    }
                } catch (IOException ignored) {
                }
                close(connection);
            }
        }).start();
        return true;
    }

    @Override
    public boolean isConnected() {
        // This only reports whether a TCP connection is open, from a successful connect until the
        // server closes it or pause runs, while the library tracks its RTMP session.
        return socket != null;
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        Socket connection = socket;
        if (connection != null) {
            close(connection);
        }
    }

    @Override
    public void changeCamera() {
        cameraId = cameraId == 1 ? 0 : 1;
        Log.i(TAG, "changeCamera " + cameraId);
    }

    @Override
    public void sendAudio(boolean enable) {
        Log.i(TAG, "sendAudio " + enable);
    }

    private void close(Socket connection) {
        if (socket == connection) {
            socket = null;
        }
        try {
            connection.close();
        } catch (IOException ignored) {
        }
    }
}
