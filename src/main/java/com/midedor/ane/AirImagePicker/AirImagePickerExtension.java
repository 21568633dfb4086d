/*
 * Adobe AIR native extension entry point that keeps the context it creates in a static field, so
 * dispatchEvent can send status events from any code until dispose clears it.
 */
package com.midedor.ane.AirImagePicker;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AirImagePickerExtension implements FREExtension {

	public static AirImagePickerExtensionContext context;
    
	@Override
	public FREContext createContext(String contextType)
	{
		context = new AirImagePickerExtensionContext();
		
		return context;
	}

	public static void dispatchEvent(String code, String level) {

		// Before createContext or after dispose, events are silently dropped.
		if (context != null)
			context.dispatchStatusEventAsync(code,level);
	}
	
	@Override
	public void dispose()
	{		
		context = null;
	}

	@Override
	public void initialize()
	{		
	}
}
