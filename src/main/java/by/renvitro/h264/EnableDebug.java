/*
 * Turns on Logger output for the rest of the process; its own log line runs before the flag flips.
 */
package by.renvitro.h264;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class EnableDebug implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.lol("EnableDebug");
        Logger.DEBUG = true;
        return null;
    }

}
