/*
 * Checks the device's active network through a ConnectivityManager and keeps a numeric status
 * alongside the boolean answer. Callers call isConnected first, then getStatus for detail. The
 * status is state kept between calls and starts at 4 until the first check.
 */
package ibz.techconsulting.android.utilities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Turns the active network's detailed state into a boolean plus a numeric status. 0 is connected
 * or idle, 2 disconnecting, 3 in progress, 4 none, failed, suspended, disconnected or blocked, 5
 * scanning, 7 scanning while roaming.
 */
public final class NetworkStateTracker {
	
	
	private ConnectivityManager connectivityManager;
	private  int status;
	
	public NetworkStateTracker(ConnectivityManager manager) {
		connectivityManager= manager;
		status = 4;
	}

	/**
	 * No active network gives false with status 4. On SDK levels below 9 the method returns false
	 * and leaves the status from the previous call unchanged.
	 */
	public final boolean isConnected() {
		 //return false if not connected
                if(connectivityManager.getActiveNetworkInfo()==null) {
                	status = 4;
                	return(false);                    
                }
                else {
                	if (Build.VERSION.SDK_INT >= 9 ) {
                		// use modern API
                		NetworkInfo info=connectivityManager.getActiveNetworkInfo();

                		// Only CONNECTED, IDLE and any detailed state not listed below count as
                		// connected. Authenticating, connecting and obtaining an address all give
                		// status 3.
                		switch (info.getDetailedState()) 
                	   {
                	      case AUTHENTICATING:
                	        status  =  3; 
                	        return(false);
                	        
                	         case CONNECTED: 
                	        status  =  0; 
                	        return(true);
                	         
                	         case CONNECTING: 
                	        status  =  3; 
                	        return (false);
                	         
                	         case DISCONNECTING: 
                	        status  =  2; 
                	        return (false);
                	         
                	         case FAILED: 
                	        	
                	        status = 4;
                	        return(false);
                	        
                	         case IDLE: 
                	        status  =  0; 
                	        return(true);
                	     
                	        case OBTAINING_IPADDR: 
                	        status  =  3; 
                	        return(false);
                	         
                	         case SCANNING: 
                 
                	            // Scanning while roaming is told apart from plain scanning with 7
                	            // instead of 5.
                	            if (info.isRoaming()) status  =  7; 
                	            else status  =  5; 
                	            return(false);
                	         
                	         case DISCONNECTED:
                	         case BLOCKED:
                	         case SUSPENDED: 
                	        	 status  =  4;
                	        	 return(false);

                	         default:
                	        	 status  =  0; 
                	        	 return(true);
                	   }
            }
           else
            {
           		return(false);
        	}
               
        }        
    }
	
	/**
	 * Returns the status set by the most recent isConnected call, or 4 if it has not run yet.
	 */
	public final int getStatus() {
		return status;
	}
}
