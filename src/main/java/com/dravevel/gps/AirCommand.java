/*
 * Bridges commands from the AIR runtime to the SmartLocation library. call reads a command name
 * from the first argument and dispatches on it. It either returns a JSON string at once (state,
 * last location) or starts asynchronous work whose results arrive in the listener methods. Those
 * listeners serialize locations or addresses to JSON and push them to ActionScript as status
 * events through the static context held by MyExtension. The SmartLocation instance, the Google
 * Play Services provider and the geofencing control are created lazily on first need and reused
 * across calls.
 */
package com.dravevel.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.myflashlab.Conversions;

import io.nlopez.smartlocation.OnGeocodingListener;
import io.nlopez.smartlocation.OnGeofencingTransitionListener;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.geocoding.utils.LocationAddress;
import io.nlopez.smartlocation.geofencing.model.GeofenceModel;
import io.nlopez.smartlocation.geofencing.utils.TransitionGeofence;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.ArrayList;
import java.util.List;

import nativeTestGps.ExConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as the callable function and as the listener for every asynchronous callback
 * and activity event it registers.
 */
public class AirCommand implements FREFunction, OnGeofencingTransitionListener, OnLocationUpdatedListener, OnReverseGeocodingListener, OnGeocodingListener , ActivityResultCallback, StateChangeCallback {
	
	private AndroidActivityWrapper _aaw;
	private SmartLocation smartLocation;
	private LocationGooglePlayServicesProvider _provider;
	private SmartLocation.GeofencingControl _geofencing;
	
	/**
	 * Set to true right after showTestVersionDialog shows its alert.
	 */
	private boolean isDialogCalled = false;

	/**
	 * Set by the dialog's OK handler, so it becomes true only after the user dismisses the alert.
	 */
	private boolean isDialogClicked = false;
	/**
	 * Taken from the first FREContext passed to call and kept; the dialog builder and the
	 * SmartLocation builder both need it.
	 */
	private Activity _activity;

	/**
	 * Constant names must match the command strings sent from ActionScript exactly, because call
	 * resolves them with valueOf; an unknown or differently cased string throws
	 * IllegalArgumentException.
	 */
	private enum commands {isTestVersion, dispose, getState, getLastLocation, getCurrentLocation, startLocation, stopLocation, geocodingReverse, geocodingDirect, geofencingAdd, geofencingAddAll, geofencingRemove , geofencingRemoveAll, geofencingStart, geofencingStop};
	
	/**
	 * Registers for activity results and state changes on construction; the dispose command
	 * unregisters both.
	 */
	public AirCommand() 
	{
		_aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		_aaw.addActivityResultListener(this);
		_aaw.addActivityStateChangeListner(this);
	}
	
	/**
	 * Shows a non-cancelable alert only when no demo extension is present and this extension's
	 * name is not registered; otherwise it does nothing.
	 */
	private void showTestVersionDialog()
	{
		if(!com.myflashlab.dependency.overrideAir.MyExtension.hasAnyDemoAne() && !com.myflashlab.dependency.overrideAir.MyExtension.isAneRegistered(ExConsts.ANE_NAME)){
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_activity);
	    	dialogBuilder.setTitle("DEMO ANE!");
	    	dialogBuilder.setMessage("The library '" + ExConsts.ANE_NAME + "' is not registered!");
	    	dialogBuilder.setCancelable(false);
	    	dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.dismiss();
	    			isDialogClicked = true;
				}
			});
	
			AlertDialog myAlert = dialogBuilder.create();
			myAlert.show();

			isDialogCalled = true;
		}
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		// The activity and SmartLocation are captured on the first call, whatever the command, so
		// every branch below can rely on both being non-null.
		if(_activity == null){
			_activity = context.getActivity();
		}
		
		if(smartLocation == null){
			smartLocation = new SmartLocation.Builder(_activity).logging(true).build();
		}

		
		// args[0] is always the command name; each branch reads any further arguments by position.
		String command = Conversions.AirToJava_String(args[0]);
		// Stays null for every command except getState and a getLastLocation that finds a fix;
		// asynchronous commands return null and report later through status events.
		FREObject result = null;
		
		switch (commands.valueOf(command)) {
		
		case isTestVersion:

			showTestVersionDialog();
			
			break;
			
		case dispose:
			
			// Guarded so a second dispose does not dereference the cleared wrapper.
			if(_aaw != null){
				_aaw.removeActivityResultListener(this);
				_aaw.removeActivityStateChangeListner(this);
				_aaw = null;
			}

			// Location updates and geofencing are stopped here; geocoding stops after each result.
			smartLocation.location().stop();
			if(_geofencing != null){
				_geofencing.stop();
			}
			
			break;
			
		case getState:
			
			// Returns the five provider flags as one JSON string, for example
			// {"locationServicesEnabled":true,"isGpsAvailable":false,...}; if JSON building fails,
			// result stays null.
			JSONObject stateObj = new JSONObject();
			try {
				stateObj.put("locationServicesEnabled", smartLocation.location().state().locationServicesEnabled());
				stateObj.put("isAnyProviderAvailable", smartLocation.location().state().isAnyProviderAvailable());
				stateObj.put("isGpsAvailable", smartLocation.location().state().isGpsAvailable());
				stateObj.put("isNetworkAvailable", smartLocation.location().state().isNetworkAvailable());
				stateObj.put("isPassiveAvailable", smartLocation.location().state().isPassiveAvailable());
				result = Conversions.JavaToAir_String(stateObj.toString());
			} catch (JSONException e) {
			}
			
			break;
			
		case getLastLocation:
			
			// ActionScript receives null when no cached fix exists.
			Location lastLocation = smartLocation.location().getLastLocation();
			if(lastLocation != null){
				result = Conversions.JavaToAir_String(convertLocationToJSON(lastLocation).toString());
			}
			
			break;
			
		case getCurrentLocation:
			
			// The provider is shared with startLocation, and onActivityResult forwards activity
			// results to this same instance.
			if(_provider == null){
				_provider = new LocationGooglePlayServicesProvider();
				_provider.setCheckLocationSettings(true);
			}

			// oneFix requests a single update, delivered to onLocationUpdated just like continuous
			// updates.
			smartLocation.location(_provider)
                .oneFix()
                .start(this);
			
			break;
			
		case startLocation:
			
			if(_provider == null){
				_provider = new LocationGooglePlayServicesProvider();
				_provider.setCheckLocationSettings(true);
			}
			
			// args[1] is an accuracy level of 0, 1 or 2; any other value keeps the LOW default, so
			// 5 gives LOW.
			final int locAccuracy = Conversions.AirToJava_Integer(args[1]);
			LocationAccuracy accuracy = LocationAccuracy.LOW;
			
			switch (locAccuracy) {
			case 0:
				accuracy = LocationAccuracy.LOW;
				break;

			case 1:
				accuracy = LocationAccuracy.MEDIUM;
				break;

			case 2:
				accuracy = LocationAccuracy.HIGH;
				break;
			}
			
			// args[2] is the minimum distance and args[3] the interval, passed to LocationParams
			// unchanged as integers.
			smartLocation.location(_provider)
					.config(new LocationParams.Builder()
							.setAccuracy(accuracy)
							.setDistance(Conversions.AirToJava_Integer(args[2]))
							.setInterval(Conversions.AirToJava_Integer(args[3]))
							.build())
					.start(this);
			
			break;
			
		case stopLocation:
			
			smartLocation.location().stop();
			
			break;
			
		case geocodingReverse:

			// Only latitude (args[1]) and longitude (args[2]) are set on this Location; matching
			// addresses arrive in onAddressResolved.
			Location location = new Location("");
			location.setLatitude(Conversions.AirToJava_Double(args[1]));
			location.setLongitude(Conversions.AirToJava_Double(args[2]));

			smartLocation.geocoding().reverse(location, this);
			
			break;
			
		case geocodingDirect:

			// args[1] is free text to look up; matches arrive in onLocationResolved.
			smartLocation.geocoding().direct(Conversions.AirToJava_String(args[1]), this);
			
			break;
			
		case geofencingAdd:
			
			try {
				// args[1] is one JSON geofence object. If the outer string fails to parse, the
				// error is traced here. A missing field inside is caught in convertObjToModel,
				// which then passes null to add.
				geofencingAdd(convertObjToModel(new JSONObject(Conversions.AirToJava_String(args[1]))));
			} catch (JSONException e) {
				toTrace(e.toString());
			}
			
			break;
			
		case geofencingAddAll:
			
			// args[1] is a JSON array string; an empty or unparsable array makes
			// convertArrToListOfModels return null, which is passed to addAll as is.
			geofencingAddAll(convertArrToListOfModels(Conversions.AirToJava_String(args[1])));
			
			break;
			
		case geofencingRemove:
			
			// Remove, removeAll, start and stop create _geofencing as add and addAll do, so they
			// work before any add.
			if(_geofencing == null){
				_geofencing = smartLocation.geofencing();
			}
			_geofencing.remove(Conversions.AirToJava_String(args[1]));
			
			break;
			
		case geofencingRemoveAll:
			
			if(_geofencing == null){
				_geofencing = smartLocation.geofencing();
			}
			// args[1] is an array of geofence ids.
			_geofencing.removeAll(Conversions.AirToJava_Array_Type_String(args[1]));
			
			break;
			
		case geofencingStart:
			
			geofencingStart();
			
			break;
			
		case geofencingStop:
			
			geofencingStop();
			
			break;
		}
		
		return result;
	}
	
	/**
	 * All seven keys (id, latitude, longitude, radius, transition, expiration, loiteringDelay)
	 * must be present, because a missing one throws and the method returns null. Radius is read as
	 * a long.
	 */
	private GeofenceModel convertObjToModel(JSONObject obj){
		GeofenceModel model = null;
		
		try {
			GeofenceModel.Builder builder = new GeofenceModel.Builder(obj.getString("id"));
			builder.setLatitude(obj.getDouble("latitude"));
			builder.setLongitude(obj.getDouble("longitude"));
			builder.setRadius(obj.getLong("radius"));
			builder.setTransition(obj.getInt("transition"));
			
			// -1000 means the value was not set
			if(obj.getLong("expiration") != -1000){
				builder.setExpiration(obj.getLong("expiration"));
			}

			if(obj.getInt("loiteringDelay") != -1000){
				builder.setLoiteringDelay(obj.getInt("loiteringDelay"));
			}
			
			model = builder.build();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return model;
	}
	
	/**
	 * Builds one model per element in order. A bad element makes convertObjToModel add null. A
	 * non-object element throws and stops the loop, keeping the models already added. An empty
	 * result becomes null, so "[]" returns null.
	 */
	private List<GeofenceModel> convertArrToListOfModels(String rawArr){
		List<GeofenceModel> list = new ArrayList<GeofenceModel>();
		JSONArray arr;
		
		try {
			arr = new JSONArray(rawArr);
			for(int i = 0; i < arr.length(); i++){
				list.add(convertObjToModel(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(list.size() < 1){
			list = null;
		}
		
		return list;
	}

	/**
	 * Creates the control lazily if needed, so stop works even before any add or start.
	 */
	private void geofencingStop(){
		toTrace("geofencing Stop");
		if(_geofencing == null){
			_geofencing = smartLocation.geofencing();
		}
		_geofencing.stop();
	}
	
	/**
	 * Registers this object so transitions reach onGeofenceTransition; fences added before or
	 * after this call go to the same control.
	 */
	private void geofencingStart(){
		toTrace("geofencing Start");
		if(_geofencing == null){
			_geofencing = smartLocation.geofencing();
		}
		_geofencing.start(this);
	}
	
	@Override
    public void onGeofenceTransition(TransitionGeofence transitionGeofence) {
		String id = transitionGeofence.getGeofenceModel().getRequestId();
		int transition = transitionGeofence.getGeofenceModel().getTransition();
		int type = transitionGeofence.getTransitionType();
		
		toTrace(id + ": " + type + " ---- transition: " + transition);
	}
	
	/**
	 * Uses the same _geofencing as start and stop, so every fence shares one control.
	 */
	private void geofencingAddAll(List<GeofenceModel> geofenceModelList){
		if(_geofencing == null){
			_geofencing = smartLocation.geofencing();
		}
		
		_geofencing.addAll(geofenceModelList);
	}
	
	private void geofencingAdd(GeofenceModel model){
		if(_geofencing == null){
			_geofencing = smartLocation.geofencing();
		}
		
		_geofencing.add(model);
	}
	
	/**
	 * Serializes eight fields; time is the Location's UTC time in milliseconds. A JSONException
	 * leaves the fields added so far.
	 */
	private JSONObject convertLocationToJSON(Location location){
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("latitude", location.getLatitude());
			obj.put("longitude", location.getLongitude());
			obj.put("altitude", location.getAltitude());
			obj.put("accuracy", location.getAccuracy());
			obj.put("bearing", location.getBearing());
			obj.put("provider", location.getProvider());
			obj.put("speed", location.getSpeed());
			obj.put("time", location.getTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	@Override
	public void onLocationUpdated(Location location) {
		// Every fix, from oneFix or continuous updates, is sent as an onLocationUpdated status
		// event carrying this JSON.
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onLocationUpdated", convertLocationToJSON(location).toString());
	}
	
	@Override
	public void onLocationResolved(String name, List<LocationAddress> results) {
		toTrace("name = " + name);
		toTrace("results.size() = " + results.size());
		JSONArray finalArr = new JSONArray();
		
		for(int i = 0; i < results.size(); i++){
				finalArr.put(convertLocationToJSON(results.get(i).getLocation()));
		}
		
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onGeocodingDirect", finalArr.toString());
		smartLocation.geocoding().stop();
	}
	
	@Override
	public void onAddressResolved(Location original, List<Address> results) {
		toTrace("results.size() = " + results.size());
		JSONArray finalArr = new JSONArray();
		
		for(int i = 0; i < results.size(); i++){
			Address currAddress = results.get(i);
			
			toTrace("currAddress.toString() = " + currAddress.toString());
			
			JSONObject obj = new JSONObject();
			JSONArray addressArr = new JSONArray();
			
			// getMaxAddressLineIndex is the last valid index, hence <=; it is -1 when there are no
			// lines, so the loop is skipped.
			for(int j = 0; j <= currAddress.getMaxAddressLineIndex(); j++){
				toTrace("currAddress.getAddressLine(" + j + ") = " + currAddress.getAddressLine(j));
				addressArr.put(currAddress.getAddressLine(j));
			}
			
			try {
				obj.put("addressLines", addressArr);
				obj.put("featureName", currAddress.getFeatureName());
				obj.put("adminArea", currAddress.getAdminArea());
				obj.put("subAdminArea", currAddress.getSubAdminArea());
				obj.put("locality", currAddress.getLocality());
				obj.put("subLocality", currAddress.getSubLocality());
				obj.put("thoroughfare", currAddress.getThoroughfare());
				obj.put("premises", currAddress.getPremises());
				obj.put("postalCode", currAddress.getPostalCode());
				obj.put("countryName", currAddress.getCountryName());
				obj.put("ISOcountryCode", currAddress.getCountryCode());
				obj.put("phone", currAddress.getPhone());
				obj.put("url", currAddress.getUrl());
			} catch (JSONException e) {
			}
			
			finalArr.put(obj);
		}
		
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onGeocodingReverse", finalArr.toString());
		smartLocation.geocoding().stop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		toTrace("onActivityResult: " + requestCode + " | " + resultCode);

		switch (requestCode){
			default:
				if(_provider != null){
					_provider.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
		switch(state)
		{
			default:
				break;
		}
	}
	
	/**
	 * Tags each message with the extension name and this class's simple name.
	 */
	private void toTrace(String msg) {
		com.myflashlab.dependency.overrideAir.MyExtension.toTrace(ExConsts.ANE_NAME, this.getClass().getSimpleName(), msg);
	}

}
