/*
 * Checks that `AirImagePickerExtension.dispatchEvent` reaches the host only while a context
 * exists. Of three events, dispatched before `createContext`, between it and `dispose`, and after
 * `dispose`, only the middle one appears in `AirHost.events`, as "photoChosen path".
 */
package com.midedor.ane.AirImagePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirImagePickerExtensionTest {

    @Test
    public void eventsReachActionScriptOnlyWhileTheContextLives() {
        // `start` empties `AirHost.events` and installs the listener that fills it.
        AirHost.start();
        AirImagePickerExtension extension = new AirImagePickerExtension();
        extension.initialize();

        AirImagePickerExtension.dispatchEvent(Constants.photoChosen, "before");
        assertTrue(extension.createContext("") instanceof AirImagePickerExtensionContext);
        AirImagePickerExtension.dispatchEvent(Constants.photoChosen, "path");
        extension.dispose();
        AirImagePickerExtension.dispatchEvent(Constants.AirImagePickerDataEvent_cancelled, "after");

        assertEquals("[photoChosen path]", AirHost.events.toString());
    }
}
