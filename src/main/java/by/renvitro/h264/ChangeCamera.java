/*
 * Asks the context to switch cameras; if that throws, for instance before the service has
 * connected, the error is logged and null returned.
 */
package by.renvitro.h264;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ChangeCamera implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.lol("ChangeCamera");

        try {
            ((VideoStreamerContext) context).changeCamera();
        } catch (Exception e) {
            Logger.lol(e);
        }

        return null;
    }

}
