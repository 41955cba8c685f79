/*
 * Fetches one record by id and type. The constructor sends both as integers. handleRequest parses
 * the reply's type, builds the matching model through PersistManager and fills it from the whole
 * reply map, so the result carries that record as the only entry of readRecords.
 */
package com.welvador.leticenter.network.requests;

import com.welvador.leticenter.server.persist.PersistManager;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NRead extends NRequest {
	
	/** URL string for the read servlet. */
	private final String TRAILING_URL = "/ReadServlet";
	                                    
	/**
	 * Construct a read request object for retrieving an object from the server.
	 */
	public NRead(int _id, int _type) {
		Map<String, Object> __requestData = new HashMap<String, Object>();
		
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
		// When doRequest returns null, so does this method.
		if (__respMap == null) {
		  __handleRequestRet = null;
		} else {
			int __type = Integer.valueOf((String) __respMap.get("type"));
			
			ServerDM __serverDM = PersistManager.fetchServerDM(__type);
			// fromMap receives the whole reply, including the type key used to pick the model.
			__serverDM.fromMap(__respMap);
      
      __handleRequestRet = new HandleRequestRet();
      
      __handleRequestRet.readRecords = new ArrayList<ServerDM>();
      __handleRequestRet.readRecords.add(__serverDM);
      
      Logger.logToConsole(__handleRequestRet.toString());
		}
		
		return __handleRequestRet;
	}

}
