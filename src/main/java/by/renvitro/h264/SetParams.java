/*
 * Stores six integer arguments on the context as width, height, video bitrate, frame rate, audio
 * sample rate and audio bitrate; they reach the broadcaster only when streaming next starts.
 */
package by.renvitro.h264;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetParams implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.lol("SetParams");

        try {
            ((VideoStreamerContext) context).setParams(
                    args[0].getAsInt(),
                    args[1].getAsInt(),
                    args[2].getAsInt(),
                    args[3].getAsInt(),
                    args[4].getAsInt(),
                    args[5].getAsInt()
            );
        } catch (Exception e) {
            Logger.lol(e);
        }

        return null;
    }

}
