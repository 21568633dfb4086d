// Stand-in for the licence server of the extensions' shared library. It always refuses: no
// extension is registered and no demo extension is present.
package com.myflashlab.dependency.overrideAir;

import android.util.Log;

public class MyExtension {

    public static boolean isAneRegistered(String aneName) {
        return false;
    }

    public static boolean hasAnyDemoAne() {
        return false;
    }

    public static void toTrace(String aneName, String className, String msg) {
        Log.i(aneName, className + ": " + msg);
    }
}
