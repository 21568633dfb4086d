/*
 * Runs the context's setup, which creates the preview view and binds the broadcaster service; any
 * exception is logged rather than passed to the caller.
 */
package by.renvitro.h264;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class Initialize implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.lol("initialize");

        try {
            ((VideoStreamerContext) context).initialize();
        } catch (Exception e) {
            Logger.lol(e);
        }

        return null;
    }

}
