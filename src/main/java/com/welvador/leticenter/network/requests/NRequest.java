/*
 * Base for the app's server calls. Each subclass supplies a servlet path and a request map.
 * doRequest encodes the map through JSONMDAOImpl, frames it as "[length]text", posts it as a form
 * field, and decodes the framed reply back into a map. postRequest does the HTTP work and retries
 * failed attempts, while fetchImage and fetchSound fetch raw bytes with their own recursive
 * retries. HandleRequestRet is the shared result type that subclasses fill from the decoded map.
 */
package com.welvador.leticenter.network.requests;

import com.welvador.leticenter.network.dao.NetworkDMDAO;
import com.welvador.leticenter.network.dao.impl.JSONMDAOImpl;
import com.welvador.leticenter.network.models.NetworkDM;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.util.ErrorHandler;
import com.welvador.leticenter.util.ImageUtils;
import com.welvador.leticenter.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public abstract class NRequest {
	
	private static final String TAG = "NRequest";
	
	/**
	 * Default server base; each request appends its own servlet path to it.
	 */
	private static final String PRE_URL = "http://api.example";

	/** System property that points the app at another server; PRE_URL when unset. */
	public static final String SERVER_URL_SETTING = "leticenter.serverUrl";
	
	
	/**
	 * Set by a subclass constructor through init and read by doRequest, so init must run before
	 * handleRequest.
	 */
	private Map<String, Object> requestData = null;
	
	protected abstract String getTrailingURL();
	public abstract HandleRequestRet handleRequest();
	
	/**
	 * Keeps the caller's map itself rather than a copy, so later changes to that map reach the
	 * next doRequest.
	 */
	protected void init(Map<String, Object> _requestData){
		requestData = _requestData;
	}
	
	/**
	 * Returns the decoded reply map, or null when postRequest gives null or an empty string.
	 */
	protected Map<String, Object> doRequest(){

		NetworkDMDAO __networkDMDAO = new JSONMDAOImpl();
		
	    NetworkDM __networkDMReq = __networkDMDAO.encodeNetworkData(requestData);
	    
	    int __len = __networkDMReq.networkStringData.length();

	    StringBuffer __reqStringBuffer = new StringBuffer();
	    
	    // The prefix counts the chars of the encoded text: a 12-char body is posted as "[12]"
	    // followed by those 12 chars.
	    __reqStringBuffer.append("[").append(String.valueOf(__len)).append("]");

	    __reqStringBuffer.append(__networkDMReq.networkStringData);

	    // Read on every call, so setting the system property redirects later requests.
	    String __url = System.getProperty(SERVER_URL_SETTING, PRE_URL) + getTrailingURL();

	    Logger.logToConsole("Net Req: " + __url);
	    Logger.logToConsole("netRequest=" + __reqStringBuffer);

	    String __postResp = postRequest(__url, __reqStringBuffer.toString(), 0);
	    
	    Logger.logToConsole("Net Resp: " + __postResp);
	    
	    Map<String, Object> map = null;

		if(__postResp != null && __postResp.length() != 0){
			
			// Drops everything up to and including the first ']'. When there is none, indexOf
			// gives -1 and substring(0) keeps the whole string.
			int endtag = __postResp.indexOf(']');
			
			String __jsonStr = __postResp.substring(endtag+1);
			
			NetworkDM __networkDMResp = new NetworkDM();
			
			__networkDMResp.networkStringData = __jsonStr;
			
			map = __networkDMDAO.decodeNetworkData(__networkDMResp);

		}
		
		return map;
	}
	
	

	
	/**
	 * Posts the framed text and returns the reply's payload, trying up to six times. Each failed
	 * attempt sets __exceptOccured, and the loop repeats while __retryCount is below 5, so
	 * attempts run with counts 0 through 5. If no attempt gets through reading the reply, the
	 * result stays null.
	 */
	private String postRequest(String _url, String _postData, int _callCounter) {
		
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		boolean __exceptOccured = false;
		int __retryCount = 0;

		// The body is form-encoded, so the value is URL-encoded for '&', '+' and '%' in it.
		String __postData;
		try {
			__postData = "netRequest=" + URLEncoder.encode(_postData, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ErrorHandler.handleError(TAG, 1, ex);
			return null;
		}

		String __retS = null;
		
		// The flag is cleared and the count raised only at the top of a retry, so the first pass
		// runs with a count of 0.
		do{
			
			if(__exceptOccured){
				__exceptOccured = false;
				__retryCount++;
			}

			try {
				
				URL url = new URL(_url);

				conn = (HttpURLConnection) url.openConnection();
				
				if(conn == null){
					return null;
				}

				conn.setDoOutput(true);
				// If no data arrives within 15 seconds, the read fails, and the catch counts that
				// as a failed attempt.
				conn.setReadTimeout(1000 * 15 /* milliseconds */);
				// Fixed-length streaming needs the declared size to match the bytes written below;
				// both come from getBytes on the same __postData.
				conn.setFixedLengthStreamingMode(__postData.getBytes().length);

				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				conn.setRequestProperty("Content-Length", Integer.toString(__postData.getBytes().length));

				os = conn.getOutputStream();
				os.write(__postData.getBytes());

				is = conn.getInputStream();
				StringBuffer __payload = new StringBuffer();

				// Response is framed as "[length]payload"; read the length, then the payload
				int ch;
				int __content_length = -1;
				int __content_gathered = 0;
				while ((ch = is.read()) != -1) {

					// __content_gathered works as a state. At 0 it skips chars until '['; at 1 it
					// collects the length digits until ']'; at 2 or more it appends payload. For
					// "[5]hello" the digit "5" becomes __content_length, the buffer is reset, and
					// reading stops once "hello" reaches five chars.
					if (__content_gathered <= 1) {

						char __c = (char) ch;

						if (__content_gathered == 0) {
							if (__c == '[') {
								__content_gathered++;
							}
						} else if (__content_gathered == 1) {
							if (__c == ']') {
								// Non-numeric text between the brackets throws
								// NumberFormatException, which the catch treats as a failed
								// attempt and retries.
								__content_length = Integer.parseInt(__payload.toString());
								__payload = new StringBuffer();
								__content_gathered++;
							} else {
								__payload.append((char) ch);
							}
						}

					} else {
						__payload.append((char) ch);
						// Each read returns one byte, so the count is in bytes. Bytes past the
						// declared length are left unread, and a stream that ends early just stops
						// the loop with what arrived.
						if(__payload.length() == __content_length){
							break;
						}
					}

				}

				// Each byte was read as one char; the payload's bytes are UTF-8 text.
				__retS = new String(__payload.toString().getBytes("ISO-8859-1"), "UTF-8");
				
				// An empty payload is reported but not retried, since no exception was thrown, and
				// the empty string is returned.
				if(__retS.length() == 0){
					String __error = "Post, __retS.length() == 0: " + _url + " Param: " + __postData;
	            	ErrorHandler.handleError(TAG, 6, __error);
				}
				
			}catch (Exception ex) {
            	// Setting this flag is what makes the do-while run again.
            	__exceptOccured = true;
            	ErrorHandler.handleError(TAG, 1, ex);
            } finally {
            	// Runs after every attempt, so this attempt's streams and connection are closed
            	// before the next one opens.
            	closeInputStream(is);
            	closeOutputStream(os);
            	disconnectConnection(conn);
            }

		} while (__exceptOccured && __retryCount < 5);
		

		return __retS;

	}

	
	/**
	 * Downloads the URL's bytes. It retries by recursion while an IOException occurs or the body
	 * comes back null or empty; starting from 0 it makes at most four attempts, counts 0 to 3.
	 * Other exceptions are logged but not retried, and the method then returns null.
	 */
	public static byte[] fetchImage(String _imageURL, int _recursiveCount) {
	
		Logger.logToConsole("fetching image: " + _imageURL);
		
		HttpURLConnection __conn = null;
		InputStream is = null;

		byte[] imageBytes = null;
		boolean __exceptOccured = false;
		boolean __errorOccured = false;
		
		try {

			try {
				URL url = new URL(_imageURL);

				__conn = (HttpURLConnection) url.openConnection();
				is = __conn.getInputStream();
				imageBytes = ImageUtils.getBytesFromStream(is);

				if (imageBytes == null) {
					__errorOccured = true;
				} else if (imageBytes.length == 0) {
					// An empty body is treated like a missing one, so callers only ever see null
					// or a non-empty array.
					__errorOccured = true;
					imageBytes = null;
				}
			} catch (IOException ioe) {
				__exceptOccured = true;
	            ErrorHandler.handleError(TAG, 2, ioe);
				
			} catch (Exception ex) {
				ErrorHandler.handleError(TAG, 3, ex);
			}

		} finally {
			closeInputStream(is);
			disconnectConnection(__conn);
		}

		// The retry runs after the finally block, so this attempt's stream and connection are
		// already closed when the next one opens.
		if ((__exceptOccured || __errorOccured) && _recursiveCount < 3) {
			imageBytes = fetchImage(_imageURL, _recursiveCount + 1);
		}

		return imageBytes;
	}


	
	/**
	 * Follows the same retry rules as fetchImage, with at most four attempts, and reads the sound
	 * bytes through ImageUtils as well.
	 */
	public static byte[] fetchSound(String _soundURL, int _recursiveCount) {
		
		Logger.logToConsole("fetching sound: " + _soundURL);
		
		HttpURLConnection __conn = null;
		InputStream is = null;

		byte[] soundBytes = null;
		boolean __exceptOccured = false;
		boolean __errorOccured = false;
		
		try {

			try {
				URL url = new URL(_soundURL);

				__conn = (HttpURLConnection) url.openConnection();
				is = __conn.getInputStream();
				soundBytes = ImageUtils.getBytesFromStream(is);

				if (soundBytes == null) {
					__errorOccured = true;
				} else if (soundBytes.length == 0) {
					__errorOccured = true;
					soundBytes = null;
				}
			} catch (IOException ioe) {
				__exceptOccured = true;
	            ErrorHandler.handleError(TAG, 2, ioe);
				
			} catch (Exception ex) {
				ErrorHandler.handleError(TAG, 3, ex);
			}

		} finally {
			closeInputStream(is);
			disconnectConnection(__conn);
		}

		if ((__exceptOccured || __errorOccured) && _recursiveCount < 3) {
			soundBytes = fetchSound(_soundURL, _recursiveCount + 1);
		}

		return soundBytes;
	}
	
	
	private static void closeInputStream(InputStream _is){
		if(_is != null) {
            try {_is.close();} 
            catch (IOException e) {
				// Close failures are reported rather than thrown, so cleanup in a finally block
				// never replaces the attempt's own result.
				ErrorHandler.handleError(TAG, 4, e); 
			}
        }
	}
	

	private static void closeOutputStream(OutputStream _os){
		if(_os != null) {
            try {_os.close();} catch (IOException e) {} 
        }
	}
	


	private static void disconnectConnection(HttpURLConnection _conn){
		if(_conn != null){
			_conn.disconnect();
		}
	}
	
	
	/**
	 * A non-static inner class, so it can only be created with an enclosing NRequest, which is why
	 * subclasses build it inside handleRequest. Each request fills only its own fields, such as
	 * recordID or readRecords; the rest stay at 0 or null.
	 */
	public class HandleRequestRet {
		
		
		public static final String RECORDS = "records";
		public static final String WASCACHEINITIALIZED = "wasCacheInitialized";
		public static final String WASCACHEUPDATED = "wasCacheUpdated";
		public static final String SERVERSTARTINDEX = "serverStartIndex";
		
		
		public int recordID = 0;	// Return value of the created recorded ID
		
		public List<ServerDM> readRecords = null;
		
		public int wasCacheInitialized = 0;
		public int wasCacheUpdated = 0;
		public int serverStartIndex = 0;
		
		@Override
		public String toString(){
			
			String newLine = "\n";
			String newLineIndent = "\n\t";
			
			StringBuffer sb = new StringBuffer();
			
			sb.append(newLine);
			sb.append("HandleRequestRet:");
			sb.append(newLineIndent).append("recordId:").append(recordID);
			sb.append(newLineIndent).append("readRecords:").append(readRecords);
			sb.append(newLineIndent).append("wasCacheInitialized:").append(wasCacheInitialized);
			sb.append(newLineIndent).append("wasCacheUpdated:").append(wasCacheUpdated);
			sb.append(newLineIndent).append("serverStartIndex:").append(serverStartIndex);
			sb.append(newLine);
			
			return sb.toString();
		}
		
	}
	
	
}
