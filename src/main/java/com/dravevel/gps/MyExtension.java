/*
 * Creates the native context for the AIR runtime and keeps it in a static field, so AirCommand's
 * listeners can dispatch events through it.
 */
package com.dravevel.gps;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MyExtension implements FREExtension 
{
	public static FREContext AS3_CONTEXT;

	@Override
	public FREContext createContext(String contextType) 
	{
		AS3_CONTEXT = new MyContext();
		return AS3_CONTEXT;
	}

	@Override
	public void dispose() 
	{
		AS3_CONTEXT.dispose();
		AS3_CONTEXT = null;
	}

	@Override
	public void initialize() 
	{
		
	}
}
