// Stand-in for the conversions helper of the extensions' shared library: ActionScript values
// to Java and back, through FREObject's getters.
package com.myflashlab;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

public class Conversions {

    public static String AirToJava_String(FREObject object) {
        return object.getAsString();
    }

    public static FREObject JavaToAir_String(String value) {
        return FREObject.newObject(value);
    }

    public static int AirToJava_Integer(FREObject object) {
        return object.getAsInt();
    }

    public static double AirToJava_Double(FREObject object) {
        return object.getAsDouble();
    }

    public static List<String> AirToJava_Array_Type_String(FREObject object) {
        FREArray array = (FREArray) object;
        List<String> list = new ArrayList<String>();
        for (long i = 0; i < array.getLength(); i++) {
            list.add(array.getObjectAt(i).getAsString());
        }
        return list;
    }
}
