/*
 * Asks the server to delete a record identified by id and type. It returns the id read from the
 * response, or null when doRequest yields no map.
 */
package com.welvador.leticenter.network.requests;

import com.welvador.leticenter.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class NDelete extends NRequest {
	
	/** URL string for the delete servlet. */
	private final String TRAILING_URL = "/DeleteServlet";
	                                    
	/**
	 * Construct a delete request object for removing an object from the server.
	 */
	public NDelete(int _id, int _type) {
		Map<String, Object> __requestData = new HashMap<String, Object>();
		
		// Both values go into the request map as boxed Integers; the reply's id, by contrast, is
		// cast to String below.
		__requestData.put("id", _id);
		__requestData.put("type", _type);
		
		init(__requestData);
	}
	
	@Override
	protected String getTrailingURL() {
		return TRAILING_URL;
	}

	@Override
	public HandleRequestRet handleRequest() {
		HandleRequestRet __handleRequestRet;
		
		Map<String, Object> __respMap = doRequest();
		if (__respMap == null) {
      __handleRequestRet = null;
      
    } else {
		  __handleRequestRet = new HandleRequestRet();
		  
      // Parsing needs the id as a String; a missing id makes Integer.valueOf throw.
      __handleRequestRet.recordID = Integer.valueOf((String) __respMap.get("id"));
      
      Logger.logToConsole(__handleRequestRet.toString());
		}
		
		return __handleRequestRet;
	}

}
