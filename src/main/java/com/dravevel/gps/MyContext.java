package com.dravevel.gps;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class MyContext extends FREContext 
{
	/**
	 * ActionScript calls the one function, "command", with the command's name first.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// Built anew on each call, so a caller may change the map freely.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("command", new AirCommand());
		return functions;
	}

	@Override
	public void dispose() 
	{
	}
}
