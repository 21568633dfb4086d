/*
 * Moves the preview view to the rectangle given by four numeric arguments; failures, including a
 * call before initialization, are only logged.
 */
package by.renvitro.h264;

import android.graphics.RectF;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetPosition implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.lol("SetPosition");

        try {
            // The third and fourth values land in right and bottom, which the context uses as
            // width and height, not as edges.
            RectF position = new RectF(
                    (float) args[0].getAsDouble(),
                    (float) args[1].getAsDouble(),
                    (float) args[2].getAsDouble(),
                    (float) args[3].getAsDouble()
            );

            ((VideoStreamerContext) context).setPosition(position);
        } catch (Exception e) {
            Logger.lol(e);
        }

        return null;
    }

}
