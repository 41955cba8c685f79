/*
 * Sends a user's rating of an issue and turns the server's reply into one record. handleRequest
 * reads the reply's type, asks PersistManager for a model of that type and fills it with fromMap.
 * It returns that model as the single entry of readRecords.
 */
package com.welvador.leticenter.network.requests;

import com.welvador.leticenter.server.persist.PersistManager;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NRateContent extends NRequest {
	
	/** URL string for the rate content servlet. */
	private final String TRAILING_URL = "/RateContentServlet";
	                                    
	/**
	 * Construct a rate request object for sending a user's rating of an issue to the server.
	 */
	public NRateContent(int _userId, int _issueId, int _rating) {
		Map<String, Object> __requestData = new HashMap<String, Object>();
		
		__requestData.put("userId", _userId);
		__requestData.put("issueId", _issueId);
		__requestData.put("rating", _rating);
		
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
		// No map from doRequest yields a null result rather than an empty record list.
		if (__respMap == null) {
		  __handleRequestRet = null;
		} else {
			// The type must be present as numeric text. It selects which model parses the rest of
			// the reply, e.g. type "3" picks the model PersistManager returns for 3.
			int __type = Integer.valueOf((String) __respMap.get("type"));
			
			ServerDM __serverDM = PersistManager.fetchServerDM(__type);
			__serverDM.fromMap(__respMap);
      
      __handleRequestRet = new HandleRequestRet();
      
      __handleRequestRet.readRecords = new ArrayList<ServerDM>();
      __handleRequestRet.readRecords.add(__serverDM);
      
      Logger.logToConsole(__handleRequestRet.toString());
		}
		
		return __handleRequestRet;
	}

}
