/*
 * Entry point for the native extension: each createContext call returns a new VideoStreamerContext
 * whatever context type is asked for, while initialize and dispose only log.
 */
package by.renvitro.h264;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class VideoStreamerExtension implements FREExtension {

    @Override
    public void initialize() {
        Logger.lol("VideoStreamerExtension initialize");
    }

    @Override
    public FREContext createContext(String contextType) {
        Logger.lol("VideoStreamerExtension createContext");
        return new VideoStreamerContext();
    }

    @Override
    public void dispose() {
        Logger.lol("VideoStreamerExtension dispose");
    }
}
