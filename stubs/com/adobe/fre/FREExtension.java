// Stand-in for the AIR runtime's Java API: the extension class that the runtime loads.
package com.adobe.fre;

public interface FREExtension {

    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
