// Stand-in for the live video broadcaster library (camera, encoder, RTMP client): the calls
// that the video streamer makes on it.
package io.antmedia.android.broadcaster;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public interface ILiveVideoBroadcaster {

    void init(Activity activity, GLSurfaceView glView);

    void configure(int videoWidth, int videoHeight, int videoBitrate, int fps, int audioRateInHz, int audioBitrate);

    void setAdaptiveStreaming(boolean enable);

    /** Opens the camera and runs onOpened on the main thread. */
    void openCamera(int cameraId, Runnable onOpened);

    boolean startBroadcasting(String url);

    boolean isConnected();

    void pause();

    void changeCamera();

    void sendAudio(boolean enable);
}
