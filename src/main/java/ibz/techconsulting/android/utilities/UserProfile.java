package ibz.techconsulting.android.utilities;

import android.util.Log;

import java.util.Set;

public final class UserProfile {
	
	public String header;

	public String password;
	
	public String uid;
	
	/**
	 * Access to the parent preference control
	 */
	final LivePreferences preferences;
	
	//cstruct.
	public UserProfile(LivePreferences preferences){
			this.preferences = preferences;
			header = "";
			password = "";
			uid = "";
			
	}
	
	/**
	 * Loads the header, password and uid fields from stored entries
	 * prefixed with a two-digit field id and a separator character.
	 */
	public final void loadDataSet(Set<String> storedDataSet) {
			
		// Set iteration order is unspecified, so each entry names its field in its own first two
		// characters and array position does not matter.
		String[] arr = storedDataSet.toArray(new String[storedDataSet.size()]);
        
        //fixed to max length
        for (int i = 0; i < 3;i++){
        	// Each entry is a two-digit id, one separator character, then the value: "01:abc" sets
        	// password to "abc". Fewer than three entries throws, as does a non-numeric prefix.
        	// Unknown ids are ignored, and for duplicate ids the later entry wins.
        	int id = Integer.parseInt(arr[i].substring(0, 2));
        	switch(id){
        	case 0:
        		header=arr[i].substring(3);
        		Log.i("LicensePreferences.UserProfile","setDataSet() -> reassigning value to field [header] " + header + " from array["+i+"]");
        	break;
        	case 1:
        		password=arr[i].substring(3);
        		// Unlike header and uid, the password value is not logged.
        		Log.i("LicensePreferences.UserProfile","setDataSet() -> reassigning value to field [password] from array["+i+"]");
        	break;
        	case 2:
        		uid=arr[i].substring(3);
        		Log.i("LicensePreferences.UserProfile","setDataSet() -> reassigning value to field [uid] " + uid + " from array["+i+"]");
        	break;
        	}
        }
	}
	
}
