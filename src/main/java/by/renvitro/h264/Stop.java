/*
 * Stops the broadcast by pausing the broadcaster and cancelling the connection watchdog timer;
 * errors are logged and null is returned to the caller.
 */
package by.renvitro.h264;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class Stop implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.lol("Stop");

        try {
            ((VideoStreamerContext) context).stopStreaming();
        } catch (Exception e) {
            Logger.lol(e);
        }

        return null;
    }

}
