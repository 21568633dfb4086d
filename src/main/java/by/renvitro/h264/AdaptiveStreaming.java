/*
 * Passes the first argument, read as a boolean, to the context's adaptive streaming flag; failures
 * such as a missing argument are only logged.
 */
package by.renvitro.h264;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AdaptiveStreaming implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.lol("AdaptiveStreaming");

        try {
            ((VideoStreamerContext) context).setAdaptiveStreaming(args[0].getAsBool());
        } catch (Exception e) {
            Logger.lol(e);
        }

        return null;
    }

}
