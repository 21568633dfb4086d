package com.midedor.ane.AirImagePicker;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class AirImagePickerExtensionContext extends FREContext {

	/**
	 * No function of this context is called by name; it only carries the status events.
	 */
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A fresh empty map each call, so no function name resolves.
		return new HashMap<String, FREFunction>();
	}

	@Override
	public void dispose()
	{
	}
}
