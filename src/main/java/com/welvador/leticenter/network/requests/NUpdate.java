/*
 * Sends a ServerDM, converted by its toMap, to the update servlet and reads back the record ID the
 * server reports. The constructor passes the map through init before handleRequest posts it. A
 * null reply gives a null result, and a missing or non-numeric "id" throws NumberFormatException.
 */
package com.welvador.leticenter.network.requests;

import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.util.Logger;

import java.util.Map;

public class NUpdate extends NRequest {
	
	// Return value will be an id field that is a new record ID

	
	private final String TRAILING_URL = "/UpdateServlet";
	@Override
	protected String getTrailingURL() {
		return TRAILING_URL;
	}
	
	
	
	public NUpdate(ServerDM _serverDM){

		Map<String, Object> _requestData = _serverDM.toMap();
		
		init(_requestData);
		
	}
	
	@Override
	public HandleRequestRet handleRequest(){
		
		Map<String, Object> __respMap = doRequest();
		
		HandleRequestRet __handleRequestRet = null;
		
		if(__respMap == null){
			return __handleRequestRet;
		}
		
		__handleRequestRet = new HandleRequestRet();

		__handleRequestRet.recordID = Integer.valueOf((String)__respMap.get("id"));
        
        Logger.logToConsole(__handleRequestRet.toString());
		
		return __handleRequestRet;
		
	}
	
	
	
	

}
