/*
 * Background thread that performs one upload, download, content fetch or content post through
 * HttpClientHelper and reports progress to a Handler as message arg1 codes. The constructor fixes
 * the storage root from external storage and the caller's sub path. run reads state, operation,
 * sourcePath, fileName and handler, acts only when state is 1, and sets state back to 0 once the
 * operation finishes.
 */
package ibz.techconsulting.android.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public final class StorageWorker extends Thread {
	
	private final Context context;
	private final ContentResolver contentResolver;
	
	// status
	private int state; // ready=1, idle=0
		
	private String rootDir; // path to external storage
	
	private String label = "";
	private String fallbackText = "";
			
	private String targetName;
	private String content;
	
	private String pathPrefix,pathSuffix;
		
	private boolean extractPending;
	
	private String defaultPrefix; 
	

	private String pendingPath;
	private String sourcePath;
	private String fileName;

	/**
	 * Static check usable without an instance; it is true for files and directories alike.
	 */
	public final static boolean fileExists(String path) {
	    File f = new File(path);
	    return(f.exists());
	}
		  
	/**
	 * False when external storage was not mounted at construction, because rootDir is then empty.
	 */
	public final boolean rootExists() { 
	    File file = new File(rootDir);
	    return(file.isDirectory() && file.exists());
	  }
	
	public final String getRootDir() {
		return rootDir;
	}
	
	/**
	 * Joins with a slash; with an unmounted store rootDir is empty, so the result becomes
	 * /fileName.
	 */
	public final String resolvePath(String fileName) {
		return (rootDir + "/" + fileName);    
	}
	
	public final void setPendingPath(String path) {
		pendingPath = path;
	}
	
	private String secondaryPath;
	private int operation;
	private Handler handler;
	
	public StorageWorker(Context ctx,String exRoot){
		
		extractPending = false;
		pathPrefix = "";
		pathSuffix = "";
		state=0;
		fallbackText = "";
		label = "";
		pendingPath = "";
		secondaryPath = "";
		operation = 0;
		handler = null;
		
		context = ctx;
		contentResolver = ctx.getContentResolver();
	    
	    // This local shadows the state field, which stays 0. When mounted, rootDir is the external
	    // storage directory followed by exRoot; for example exRoot /data appends /data to that
	    // directory.
	    String state = android.os.Environment.getExternalStorageState();
	    if(!android.os.Environment.MEDIA_MOUNTED.equals(state))
	    	rootDir="";
	    else
	    	rootDir=Environment.getExternalStorageDirectory()+exRoot;
	        
	    // Takes the first entry of UrlPrefixes, the https prefix.
	    defaultPrefix=UrlPrefixes.urlPrefixes[0];
		
	}

	@Override
	public void run() {
				
		// Code 1 is sent first to signal the start. Each handled operation then sends one outcome
		// code and resets state to 0, so a second run does nothing until state is 1 again.
		if (state==1){ // ready
			Message msg = handler.obtainMessage(); 
			msg.arg1 = 1;
            handler.sendMessage(msg);
            
			switch (operation) {
			case 1 : {   // UPLOAD
				HttpClientHelper httpClient = new HttpClientHelper(sourcePath);
				if (httpClient.upload(fileName)) {
					msg = handler.obtainMessage(); 
					msg.arg1 = 2;
		            handler.sendMessage(msg);
		            state=0;
				} else { // failed
					msg = handler.obtainMessage(); 
					msg.arg1 = 7;
		            handler.sendMessage(msg);
		            state=0;
				}
				break;
			}


			case 2: { // DOWNLOAD
				HttpClientHelper httpClient = new HttpClientHelper(sourcePath);
				
				if (httpClient.download(fileName)) {
				
					// When extraction is pending, code 3 announces unzipping into the root
					// directory. The flag is cleared before the result is checked, so it applies
					// to one download only.
					if (extractPending) {
						msg = handler.obtainMessage(); 
						msg.arg1 = 3;
			            handler.sendMessage(msg);
			            
						// unzip
						
						String targetDir=this.rootDir+"/";
						ZipExtractor z = new ZipExtractor(fileName,targetDir);
						z.extract();
						extractPending = false;
						
						// 5 reports a failed unzip and 2 success; elsewhere a failed download
						// gives 8 and a failed upload 7.
						if(z.state.failed) {
							msg = handler.obtainMessage(); 
							msg.arg1 = 5;
				            handler.sendMessage(msg);
				            state=0;
						} else {
							msg = handler.obtainMessage(); 
							msg.arg1 = 2;
				            handler.sendMessage(msg);
				            state=0;
						}
					} else {
						msg = handler.obtainMessage(); 
						msg.arg1 = 2;
			            handler.sendMessage(msg);
			            state=0;
					}
		            
				} else {
					// download failed
					msg = handler.obtainMessage(); 
					msg.arg1 = 8;
		            handler.sendMessage(msg);
		            state=0;
				}
							
				break;
			}

			case 3: { // content download
				HttpClientHelper httpClient = new HttpClientHelper(sourcePath);
				// The fetched text replaces content; content fetch and post always report code 2.
				this.content = httpClient.fetch();
				
				msg = handler.obtainMessage(); 
				msg.arg1 = 2;
	            handler.sendMessage(msg);
	            state=0;
				
				break;
			}
			
			
			case 4: { // content upload
				HttpClientHelper httpClient = new HttpClientHelper (sourcePath);
				// targetName and the current content are passed to setHeader before the post, and
				// the post's return value then replaces content.
				httpClient.setHeader(this.targetName, this.content);
				this.content=httpClient.postJson(this.content);
				
				msg = handler.obtainMessage(); 
				msg.arg1 = 2;
	            handler.sendMessage(msg);
	            state=0;
				
				break;
			}

			default:
				break;
			}
			
			
		}
		
	}
}
