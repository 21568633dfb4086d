// Stand-in for the AIR runtime's Java API: an ActionScript array.
package com.adobe.fre;

public class FREArray extends FREObject {

    private final FREObject[] items;

    public FREArray(FREObject... items) {
        super(items);
        this.items = items;
    }

    public long getLength() {
        return items.length;
    }

    public FREObject getObjectAt(long index) {
        return items[(int) index];
    }
}
