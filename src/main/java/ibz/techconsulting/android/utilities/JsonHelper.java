package ibz.techconsulting.android.utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  JsonHelper is an utility class to help with Json documents parsing
  */
public final class JsonHelper {
	/**
	 * Parses an object from its Json string representation.
	 * @return a JSONObject or null if a parsing error occurs.
	 */
	public static JSONObject parseObject(String jObjStr) {
		
		// These helpers swallow JSONException and return a fallback: null for objects, arrays and
		// strings, 0 for ints.
		JSONObject obj = null;
		
		try {
			obj = new JSONObject(jObjStr);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return obj;		
	}

	/**
	 * Parses an array from its Json string representation.
	 * @return the resulting JSONArray or null if a parsing error occurs.
	 */
	public static JSONArray parseArray(String jArrString) {
		
		JSONArray arr = null;
		
		try {
			arr = new JSONArray(jArrString);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return arr;
	}
	
	
	/**
	 *  Reads an String value from a Json array item
	 */
	public static String getStringAt(JSONArray i,int idx){
		String result = null;
		
		try {
			// Non-string values are converted, so 5 reads as "5". An index out of range gives
			// null.
			result = i.getString(idx);
		} 
		catch (JSONException ex) {
			ex.printStackTrace();
		}

		
		return result;
	}
	
	/**
	 *  Reads an Int value from a Json array item
	 */
	public static int getIntAt(JSONArray i,String key,int idx){
		int result = 0;
		
		try {
			// The item at idx must be an object. Its value is coerced to int, so "7" or 7.9 gives
			// 7. Any failure gives 0, which cannot be told apart from a stored 0.
			result = i.getJSONObject(idx).getInt(key);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}

		
		return result;
	}
	
	/**
	 * Reads a String value from a specified field in a JSonObject
	 * @return the value or null if it cannot be read
	 */
	public static String getStringFrom(JSONObject obj,String key){
		String result = null;
		
		try {
			result = obj.getString(key);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
}
