package ibz.techconsulting.android.utilities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Http client helper class is used to ease the
 * use of the common methods for http client/server
 * communications. Uses Internally the Apache HTTP Client.
 * 
 */
public final class HttpClientHelper {
	
	//#region private fields
	
	/**
	 * The url to be requested
	 */
	private String url;
	
	/**
	 * The header name in a request
	 */
	private String headerName;
	
	/**
	 * The header value in a request
	 */
	private String headerValue;
	
	/**
	 * Ready flag, initialised to false
	 */
	private boolean ready;
	
	/**
	 * Computes MD5 hash of the downloaded file
	 */
	private boolean hashEnabled;
	
	/**
	 * The Apache Http Client Obj
	 */
	private HttpClient client;
	
	/**
	 * The Apache Http Response Obj
	 */
	private HttpResponse response;
	
	/**
	 * The Apache Http Response inner Entity
	 */
	private HttpEntity entity;
	
	/**
	 * The HEX representation of file MD5 hash
	 */
	private String md5Hash;
	
	/**
	 * This is the status code in the status line returned after an http 
	 * request. A successfull request always receives a 2xx code 3xx if redirected.
	 */
	private int statusCode;
	
	/**
	 * This is the reason phrase in the status line returned after an http request.
	 */
	private String reasonPhrase;
	//#endregion
	
	//#region public structors
	
	public HttpClientHelper(){
		headerName = null;
		headerValue = null;		
		ready = false;
		hashEnabled = false;			
		// statusCode -1 and the generic reason phrase stay in place until a request returns a
		// status line, so a caller can tell that no response arrived.
		statusCode = -1;
		reasonPhrase = "Some generic failure occourred";
		client = new DefaultHttpClient();
	}
	
	public HttpClientHelper(String url){
		this();
		this.url = url;
	}
	
	//#region private static methods	
	
	/**
	 * Converts a byte array to HEX String
	 * @param bytes
	 * @return the HEX string or null if bytes is null
	 */
	private static String toHex(byte[] bytes) {
		
		final String hexText = "0123456789ABCDEF";
		
	    if (bytes != null) {

	        StringBuilder hex = new StringBuilder(2 * bytes.length);

	        for (byte b : bytes) {
	            // Each byte becomes two hex digits, high nibble first. For 0xA7: (0xA7 & 0xF0) >>
	            // 4 = 10 gives 'A' and 0xA7 & 0x0F = 7 gives '7'. The mask also drops the sign
	            // bits of a negative byte, so the index stays within 0..15. A 16-byte MD5 digest
	            // yields 32 characters.
	            hex.append(hexText.charAt((b & 0xF0) >> 4)).append(hexText.charAt((b & 0x0F)));
	        }
	        return hex.toString();        
	    }
	    
	    return null;
	}
	//#endregion
	
	//#region private methods
	
	/**
	 * Makes an HTTP request then store the data in the entity object.
	 * @param req
	 */
	private void execute(HttpUriRequest req) throws IOException {
		
		// Each call overwrites response, status, reason and entity. readBody and saveBody read the
		// entity of the latest call, so they must run after it.
		response = client.execute(req);
		statusCode = response.getStatusLine().getStatusCode();
		reasonPhrase = response.getStatusLine().getReasonPhrase();			
		entity = response.getEntity();
		
	}
	
	/**
	 * Reads the body from the entity returns a string containing the PAGE
	 * <body>
	 */
	private String readBody() throws IOException {
		InputStream bodyStream = entity.getContent();
		// The body is decoded with the charset its Content-Type names, else UTF-8. Every line, the
		// last included, ends with "\n" in the result, and an empty body gives "".
		String charset = EntityUtils.getContentCharSet(entity);
		BufferedReader bodyReader = new BufferedReader(new InputStreamReader(bodyStream, charset != null ? charset : "utf-8"), 8);
		StringBuilder output = new StringBuilder();
		String line = null;
	
		while((line = bodyReader.readLine()) != null)
		    output.append(line + "\n"); //end of line
	
		bodyStream.close();
	
		return output.toString();
	}
	
	/**
	 * Downloads an http request body to a file
	 * @param path
	 */
	private boolean downloadTo(String url, String path){
		
		try{
			// An error status (4xx or 5xx) writes nothing and returns false.
			execute(new HttpGet(url));
			if(statusCode >= 400) return false;
			saveBody(path);
		}
		catch(Exception ex)
		{			
			ex.printStackTrace();		
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Uploads a file to the specified url, without requiring HttpMime lib
	 * @param urlString
	 * @param selectedFilePath
	 * @return false when the file or url could not be opened, else true
	 */
	private static boolean uploadFile(String urlString, String selectedFilePath) {

		// The file is sent in chunks of at most 1 MiB (1,048,576 bytes). Chunk size comes from
		// available(), and the loop stops once a read returns 0 or -1.
		final int MAX_PACKET = 1024 * 1024;
		final String BOUNDRY = "*****";
		HttpURLConnection connection = null;
		DataOutputStream dos;
		
		try (FileInputStream fis = new FileInputStream(new File(selectedFilePath))) {

			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			connection.setRequestMethod("PUT");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDRY);

			dos = new DataOutputStream(connection.getOutputStream());

			int bytesAvailable = fis.available();
			int maxBufferSize = MAX_PACKET; // = 1024 * 1024
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			int bytesRead = fis.read(buffer, 0, bufferSize);

			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fis.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fis.read(buffer, 0, bufferSize);
			}

			dos.flush();
			dos.close();

		} catch (MalformedURLException ex) {
			Log.e("Debug", "error: " + ex.getMessage(), ex);
		} catch (IOException ioe) {
			Log.e("Debug", "error: " + ioe.getMessage(), ioe);
		}

		// ------------------ read the SERVER RESPONSE
		
		// Nothing was sent when the file could not be opened or the url was malformed.
		if (connection == null) return false;
		try {
			
			DataInputStream inStream = new DataInputStream(connection.getInputStream());
			String str;

			while ((str = inStream.readLine()) != null) {
				Log.e("Debug", "Server Response " + str);
			}

			inStream.close();

		} catch (IOException ioex) {
			Log.e("Debug", "error: " + ioex.getMessage(), ioex);
		}
		
		// Errors in sending or reading the reply are logged, not thrown, so the result is true
		// once a connection was made.
		return true;
	}
	
	/**
	 * Downloads an http request's body to a string
	 * @param url the url to request
	 * @return the body or null on failure
	 */
	private String getString(String url){
		
		try{
			execute(new HttpGet(url));
			return readBody();
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		
	}	
	
	/**
	 * Saves entity output 1KB at the time
	 * @param path
	 */
	private void saveBody(String path) throws IOException {
		
		FileOutputStream fopStream;
		MessageDigest md;
		
		// The output file is created or truncated before entity is checked. With a null entity an
		// empty file is left at path.
		fopStream = new FileOutputStream(path);
		md = null;
		
		try{
			// If MD5 is unavailable md stays null and hashing is turned off. Every use of md below
			// is guarded by hashEnabled.
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException nsae) { 
			hashEnabled = false; 
		}
		
		// open an input stream to read the server's response
		if(entity != null){
			InputStream bodyStream = entity.getContent();
		
			// Only readCount bytes are written and hashed, since a read may fill the buffer only
			// partly. The digest sees the same bytes in the same order as the file.
			for(byte[] data = new byte[1024]; true;){
				
				int readCount = bodyStream.read(data);
			
				if(readCount == -1) break;
			
				fopStream.write(data, 0, readCount);
			
				if(hashEnabled && readCount > 0)
					md.update(data, 0, readCount);
			}
			
			//close streams
			fopStream.close();
			bodyStream.close();
			// md5Hash is set only when hashing is on. Otherwise it keeps the value from an earlier
			// call.
			if(hashEnabled)
				md5Hash = HttpClientHelper.toHex(md.digest());
		} // if
	}
	//#endregion

	//#region public methods
	
	/**
	 * Downloads the contents referenced by the current url
	 * and returns them as a string
	 * @return the body or null on failure
	 */
	public String fetch(){
		return getString(url);
	}
	
	
	/**
	 * 
	 * Set request header to be sent on this client's request.
	 * 
	 * @param headerName - specify header name
	 * @param headerValue - specify header value
	 */
	public void setHeader(String headerName, String headerValue){
		this.headerName = headerName;
		this.headerValue = headerValue;
	}
	
	
	/**
	 * Downloads the content referenced by the current url
	 * to a file
	 * @param a valid string path
	 * @return true if download succeed
	 */
	public boolean download(String path) {
		// Hashing is switched off before each download, so md5Hash is not recomputed here.
		hashEnabled=false;
		return downloadTo(url,path);		
	}
	
	/**
	 * Uploads a file to the current url
	 * @param filePath
	 * @return false when the file or url could not be opened, else true
	 */
	public boolean upload(String filePath){
		hashEnabled=false;
		return uploadFile(url, filePath);
	}
	
	/**
	 * posts a Json String object to the current url
	 * same semantic can be applied to Xml strings
	 * @param jsonPayload : a valid Json payload
	 * @return the response body after http request
	 */
	public String postJson(String jsonPayload){			
		String result = null; 
		
		try {
            HttpPost req = new HttpPost(url);
            StringEntity se = new StringEntity(jsonPayload, "UTF-8");  
            req.setEntity(se);

            // Set HTTP parameters 
           
            req.setHeader("Accept", "application/json");
            // The custom header is added only when a non-empty name was set. fetch and download
            // never send it.
            req.setHeader("Content-type", "application/json");
            
            //custom headers values
    		if(headerName != null && !headerName.isEmpty())
            	req.setHeader(headerName, headerValue);

            execute(req);
            result = readBody();
        } catch(Exception e) {
            e.printStackTrace();
        }
		
		// Null on any exception. A non-2xx response still returns its body.
		return result;
	}
	
	//#endregion
}
