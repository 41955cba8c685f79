/*
 * Builds an airtime reward request from a verification code and a mobile operator ID, and turns
 * the server's reply into one stored record. The constructor hands both values to init.
 * handleRequest then calls doRequest, which posts them to the reward servlet and decodes the reply
 * into a map. That map's "type" picks a ServerDM through PersistManager, and the ServerDM fills
 * itself from the same map.
 */
package com.welvador.leticenter.network.requests;

import com.welvador.leticenter.server.persist.PersistManager;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NReqAirtimeReward extends NRequest {
	
	
	private final String TRAILING_URL = "/AirtimeRewardServlet";
	@Override
	protected String getTrailingURL() {
		return TRAILING_URL;
	}
	
	
	private static final String VERIF_CODE = "verifCode";
	private static final String MOBILE_OPERATOR_ID = "mobileOperatorID";
	
	
	public NReqAirtimeReward(String verifCode, int mobileOperatorId){
		
		Map<String, Object> __requestData = new HashMap<String, Object>();
		
		__requestData.put(VERIF_CODE, verifCode);
		__requestData.put(MOBILE_OPERATOR_ID, mobileOperatorId);
		
		init(__requestData);

	}
	
	@Override
	public HandleRequestRet handleRequest(){
		
		Map<String, Object> __respMap = doRequest();
		
		HandleRequestRet __handleRequestRet = null;
		
		// With no reply, or an empty one, the result is null, so callers must check before reading
		// records.
		if(__respMap == null){
			return __handleRequestRet;
		}
		
		__handleRequestRet = new HandleRequestRet();
		__handleRequestRet.readRecords = new ArrayList<ServerDM>();
		
		// The type arrives as a string, so a missing or non-numeric value throws
		// NumberFormatException out of this method.
		int __type = Integer.valueOf((String)__respMap.get("type"));
		
		ServerDM __serverDM = PersistManager.fetchServerDM(__type);
        __serverDM.fromMap(__respMap);
        
        __handleRequestRet.readRecords.add(__serverDM);
        
        Logger.logToConsole(__handleRequestRet.toString());
		
		return __handleRequestRet;
		
	}
	
	
	
	

}
