/*
 * Wraps a SharedPreferences store. On construction it loads stored user settings, tries to fill
 * them from a saved profile set for that user, and resets the app status to 0. The read and write
 * helpers pass straight through to the store with their defaults.
 */
package ibz.techconsulting.android.utilities;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Set;

public class LivePreferences extends Activity {


	public static String appStatusKey= "appStatus";
	public static String lastObjectKey="lastObject";
	public static String userObjectHistoryKey="userObjectHistory";
	  
	public UserProfile profile;
	
	private SharedPreferences preferences;

	
	private boolean starting = false;
    
	private String userName = ""; 
    private String userPassword = ""; 
    private String userId = "";
    
    
    /**
     * The profile lookup runs only when both a stored user name and password exist. The profile's
     * string set is stored under the user name plus -UserProfile. When found, the profile's
     * header, password and uid fields replace the loaded values.
     */
    public LivePreferences (SharedPreferences _preferences) {
		preferences = _preferences;
		loadSettings();
		profile = new UserProfile(this);
		
		if (( ! userName.isEmpty()) && ( ! userPassword.isEmpty()) ) { 
			  String uid = userName+"-UserProfile";   
	    	  
	    	  if ( ( ! userName.isEmpty()) && ( ! userPassword.isEmpty())  ) { 
	    		  Set<String> stringSet = preferences.getStringSet(uid, null);
				  boolean success;
				  
				  if ( stringSet != null) {
					profile.loadDataSet(stringSet); 
					success = true;  
				  } else {
					  success = false;
				  }
			    
				if (success) {
					userName = profile.header;
					userPassword = profile.password;
					userId = profile.uid;
				}
	      }
    	}
    	// Runs on every construction, whether or not a profile was found, storing status 0 under
    	// appStatusKey.
    	this.writeInt(appStatusKey, 0);

	}
	  /**
	   * Must run before the profile check, which depends on userName and userPassword; missing
	   * keys leave them empty.
	   */
	  public final void loadSettings() {
		  userName = this.readString("userName" , "");
		  userPassword = this.readString("userPassword" , "");
		  userId = this.readString("userID", "");
		  starting = this.readBoolean("starting");	  
	  }	

	  /**
	   * A key that was never stored reads as true, so starting defaults to true.
	   */
	  public final boolean readBoolean(String key) {
		  if (( userName.isEmpty()) || ( userPassword.isEmpty()) ) { 
			  // missing credentials do not block the read
		  }
		  return(preferences.getBoolean(key,true));
	  }
	  
	  public final String readString(String key, String defValue) {
		  if (( userName.isEmpty()) || ( userPassword.isEmpty()) ) { 
			  // missing credentials do not block the read
		  }
		  return(preferences.getString(key,defValue));
	  }
	   
	  public final int readInt(String key,int defaltValue) {
		  if (( userName.isEmpty()) || ( userPassword.isEmpty()) ) { 
			  // missing credentials do not block the read
	      }
		  return(preferences.getInt(key, defaltValue)); 
	  }
	  
	  public final boolean writeInt(String key, int value) {
		  if (( userName.isEmpty()) || ( userPassword.isEmpty()) ) { 
			  // missing credentials do not block the write
	      }
		
		   SharedPreferences.Editor editor = preferences.edit();
		
			editor.putInt(key, value);
			// commit writes synchronously, so the value is stored before the method returns.
			editor.commit();
		
			return true;
	    }
	  
}
