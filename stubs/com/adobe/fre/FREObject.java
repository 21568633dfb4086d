// Stand-in for the AIR runtime's Java API: one value handed between ActionScript and Java.
package com.adobe.fre;

public class FREObject {

    private final Object value;

    public FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public boolean getAsBool() {
        return as(Boolean.class);
    }

    public int getAsInt() {
        return as(Integer.class);
    }

    /** An int is a Number too. */
    public double getAsDouble() {
        return as(Number.class).doubleValue();
    }

    public String getAsString() {
        return as(String.class);
    }

    private <T> T as(Class<T> type) {
        // Mismatches throw IllegalStateException here; AIR throws FRETypeMismatchException.
        if (!type.isInstance(value)) {
            throw new IllegalStateException(value + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
