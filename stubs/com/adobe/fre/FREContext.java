// Stand-in for the AIR runtime's Java API: an extension context, which hands status events to
// the host that plays the runtime.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {

    private static BiConsumer<String, String> eventListener;

    /** The host takes each status event (code, level) as ActionScript would. */
    public static void setStatusEventListener(BiConsumer<String, String> listener) {
        eventListener = listener;
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        // Delivered at once here; AIR dispatches asynchronously.
        if (eventListener != null) {
            eventListener.accept(code, level);
        }
    }
}
