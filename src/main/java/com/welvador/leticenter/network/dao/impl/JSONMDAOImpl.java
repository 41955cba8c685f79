/*
 * Converts between key/value maps and JSON text for network messages. Encoding writes the map as a
 * JSON object behind a bracketed type tag. Decoding parses one JSON object and hands it to
 * processJSONObj, which walks its keys and recurses into arrays of objects, so the result is a
 * tree of maps, lists and strings. JSON errors are reported to ErrorHandler with a code per call
 * site instead of being rethrown, and processing goes on with default values.
 */
package com.welvador.leticenter.network.dao.impl;

import com.welvador.leticenter.network.NetworkConstants;
import com.welvador.leticenter.network.dao.JSONMDAO;
import com.welvador.leticenter.network.models.NetworkDM;
import com.welvador.leticenter.util.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMDAOImpl extends NetworkDMDAOImpl implements JSONMDAO {
	/**
	 * Tag given to every ErrorHandler call in this class.
	 */
	private static final String TAG = "JSONMDAOImpl";
	
	/** JSON Constructor. */
	public JSONMDAOImpl() {
	}
	
	@Override
	public Map<String, Object> decodeNetworkData(NetworkDM _networkDM) {
		// Starts empty, so text that is not a valid JSON object yields an empty map rather than
		// null.
		Map<String, Object> __netMapData = new HashMap<String, Object>();
		
		try {
			JSONObject __jsonObject = new JSONObject(_networkDM.networkStringData);
			
			__netMapData = processJSONObj(__jsonObject);
		} catch (JSONException __jse) {
			ErrorHandler.handleError(TAG, 1, __jse);
		}
		
		return __netMapData;
	}

	@Override
  public NetworkDM encodeNetworkData(Map<String, Object> _networkMapData) {
    StringBuffer __buffVal = new StringBuffer();
    
    // The tag is the JSON type id in brackets, so the map {id=5} encodes as [1]{"id":5}.
    __buffVal.append("[");
    __buffVal.append(String.valueOf(NetworkConstants.NDAO_ID_JSON));
    __buffVal.append("]");
    
    JSONObject __jsonObject = new JSONObject(_networkMapData);
    __buffVal.append(__jsonObject.toString());
    
    NetworkDM __networkDM = new NetworkDM();
    // Only the string form is filled; networkBytesData stays null.
    __networkDM.networkStringData = __buffVal.toString();
	    
		return __networkDM;
	}

	/**
	 * Process the data in the JSON object to fill in the data in a map.
	 * 
	 * @param _jsonRespObj  The incoming JSON data.
	 * 
	 * @return              A map filled with the JSON object data.
	 */
	private Map<String, Object> processJSONObj(JSONObject _jsonRespObj) {
        Iterator<String> __jsonStrItr;
        Map<String, Object> __jsonMap = new HashMap<String, Object>();

        __jsonStrItr = _jsonRespObj.keys();

        while (__jsonStrItr.hasNext()) {
          String __key;
          String __value;

          __key = __jsonStrItr.next();
          
          // Defaults to empty text, so a key whose value cannot be read as a string is still
          // stored, mapped to "".
          __value = "";
          
          try {
            // getString gives the JSON text of non-string values, e.g. an array [1,2] comes back
            // as "[1,2]", which the array branch below parses again.
            __value = _jsonRespObj.getString(__key);
          } catch (JSONException __jse) {
            ErrorHandler.handleError(TAG, 
                                     58, 
                                     __jse);
          }

          // Only JSON arrays become lists; all other values, numbers and text that merely starts
          // with '[' included, are stored as strings, which is why callers parse them with
          // Integer.valueOf.
          if (_jsonRespObj.opt(__key) instanceof JSONArray) {
            JSONArray __jsonArry = null;

            try {
              __jsonArry = new JSONArray(__value);
            } catch (JSONException __jse) {
              ErrorHandler.handleError(TAG, 
                                       72, 
                                       __jse);
            }

            // The second character decides the list kind for the whole array: [{"a":1}] has '{' at
            // index 1 and becomes a list of maps, while [1,2] and an empty [] take the scalar
            // branch.
            if (__value.charAt(1) == '{') {
              List<Map<String, Object>> __mapList = new ArrayList<Map<String, Object>>();

              for (int i = 0; i < __jsonArry.length(); i++) {
                JSONObject __jsonObj = null;

                try {
                  Object __jsonObject = __jsonArry.get(i);

                  if (__jsonObject instanceof JSONObject) {
                    __jsonObj = __jsonArry.getJSONObject(i);
                  } else {
                    // An element that is not already a JSONObject is parsed again from its text;
                    // if that fails it stays null.
                    __jsonObj = new JSONObject(__jsonObject.toString());
                  }
                } catch (JSONException __jse) {
                  ErrorHandler.handleError(TAG, 
                                           90, 
                                           __jse);
                }

                // Nested arrays inside these objects are handled by the same rules at each level.
                // An element that is no object is left out.
                if (__jsonObj != null) {
                  Map<String, Object> __jsonMapEntry = processJSONObj(__jsonObj);

                  __mapList.add(__jsonMapEntry);
                }
              }

              try {
                __jsonMap.put(__key, __mapList);
              } catch (Exception e) {
                ErrorHandler.handleError(TAG, 
                                         98, 
                                         e);
              }
            } else {
              List<Object> __mapList = new ArrayList<Object>();

              for (int i = 0; i < __jsonArry.length(); i++) {
                String __element = null;

                try {
                  // Each element is kept as its string form, e.g. [1,2] gives the list "1", "2";
                  // an unreadable element is added as null, so list positions match the array.
                  __element = __jsonArry.getString(i);
                } catch (JSONException __jse) {
                  ErrorHandler.handleError(TAG, 
                                           108, 
                                           __jse);
                }

                __mapList.add(__element);
              }

              try {
                __jsonMap.put(__key, __mapList);
              } catch (Exception e) {
                ErrorHandler.handleError(TAG, 
                    116, 
                    e);
              }
            }
          } else {
            try {
              __jsonMap.put(__key, __value);
            } catch (Exception e) {
              ErrorHandler.handleError(TAG, 
                  124, 
                  e);
            }
          }
        }
        
        return __jsonMap;
    }
}
