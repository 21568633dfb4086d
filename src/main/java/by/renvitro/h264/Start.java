/*
 * Starts a broadcast using the first argument as the stream URL and the next four to place the
 * preview view, right and bottom acting as width and height; a failed connection is reported later
 * by a status event.
 */
package by.renvitro.h264;

import android.graphics.RectF;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class Start implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.lol("Start");

        try {
            RectF position = new RectF(
                    (float) args[1].getAsDouble(),
                    (float) args[2].getAsDouble(),
                    (float) args[3].getAsDouble(),
                    (float) args[4].getAsDouble()
            );

            ((VideoStreamerContext) context).startStreaming(
                    args[0].getAsString(),
                    position
            );
        } catch (Exception e) {
            Logger.lol(e);
        }

        return null;
    }

}
