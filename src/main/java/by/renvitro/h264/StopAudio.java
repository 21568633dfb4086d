/*
 * Turns audio sending off in the broadcaster, doing nothing while the service is not connected;
 * any exception thrown is logged and swallowed.
 */
package by.renvitro.h264;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class StopAudio implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.lol("StopAudio");

        try {
            ((VideoStreamerContext) context).stopAudio();
        } catch (Exception e) {
            Logger.lol(e);
        }

        return null;
    }
}
