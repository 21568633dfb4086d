/*
 * Holds the extension's name, which the tests use as its log tag.
 */
package nativeTestGps;

public class ExConsts {

	public static final String ANE_NAME = "GPS";
}
