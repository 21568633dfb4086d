/*
 * Shared string constants, each value equal to its field name.
 */
package com.midedor.ane.AirImagePicker;

public class Constants {
	
	public static final String recentResult = "recentResult";
	public static final String photoChosen = "photoChosen";
	
	/**
	 * These values fit the code argument of dispatchEvent.
	 */
	public static final String AirImagePickerDataEvent_cancelled = "AirImagePickerDataEvent_cancelled";
	public static final String AirImagePickerErrorEvent_error = "AirImagePickerErrorEvent_error";

}
