/*
 * Stores a record on the server. The constructor passes the record's map form to init, and
 * handleRequest runs the request and reads the id from the response.
 */
package com.welvador.leticenter.network.requests;

import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.util.Logger;

import java.util.Map;

public class NCreate extends NRequest {
	
	/** URL string for the create servlet. */
	private final String TRAILING_URL = "/CreateServlet";
	
	/**
	 * Construct a create request object for storing a record on the server.
	 */
	public NCreate(ServerDM _serverDM) {
		Map<String, Object> _requestData = _serverDM.toMap();
		
		init(_requestData);
	}

	@Override
	protected String getTrailingURL() {
		return TRAILING_URL;
	}

	@Override
	public HandleRequestRet handleRequest() {
		HandleRequestRet __handleRequestRet;
		
		Map<String, Object> __respMap = doRequest();
		// A null response map is passed on as a null result, so callers must check for it.
		if (__respMap == null) {
			__handleRequestRet = null;
		} else {
      __handleRequestRet = new HandleRequestRet();
      
      // The id arrives as text and is parsed; a missing or non-numeric id makes Integer.valueOf
      // throw NumberFormatException.
      __handleRequestRet.recordID = Integer.valueOf((String) __respMap.get("id"));
      
      Logger.logToConsole(__handleRequestRet.toString());
		}
		
		return __handleRequestRet;
	}

}
