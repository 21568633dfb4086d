// Stand-in for the AIR runtime's Java API: takes the AIR activity's state changes.
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {

    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration configuration);
}
