package com.welvador.leticenter.network.requests;

import com.welvador.leticenter.server.persist.PersistManager;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one page of records filtered by field names and values, sorted and starting at a given
 * index.
 */
public class NReadFK extends NRequest {
  
  /** URL string for the read FK servlet. */
  private final String TRAILING_URL = "/ReadFKServlet";
  
  /** Sort field string. */
  private final String SORT_FIELD    = "sortField";
  
  /** Sort direction string. */
  private final String SORT_DIRECTION    = "sortDirection";
  
  /** Start index string. */
  private final String START_INDEX   = "startIndex";
  
  /** Record count string. */
  private final String RECORD_COUNT   = "recordCount";
  
  /** Field name string. */
  private final String FIELD_NAME  = "fieldName";
  
  /** Field value string. */
  private final String FIELD_VAL  = "fieldVal";

  /**
   * Construct a start request object using a read FK HashMap.
   * 
   * @param _fieldNames     The field names to use to narrow the search.
   * @param _fieldVals      The field vals to use to narrow the search.
   * @param _sortField      The sort field name for retrieving a segment of the data.
   * @param _sortDirection  The sort direction for retrieving a segment of the data.
   * @param _startIndex     The start index for retrieving a segment of the data.
   * @param _recordCount    The record count for retrieving a segment of the data.
   * @param _type           The identifier for calling the DM create method.
   */
  public NReadFK(List<String> _fieldNames, List<Object> _fieldVals, String _sortField, 
                 int _sortDirection, int _startIndex, int _recordCount, int _type) {
    Map<String, Object> __requestData = new HashMap<String, Object>();

    __requestData.put("type", _type);
    __requestData.put(SORT_FIELD, _sortField);
    __requestData.put(SORT_DIRECTION, _sortDirection);
    __requestData.put(START_INDEX, _startIndex);
    __requestData.put(RECORD_COUNT, _recordCount);
    // The name and value lists go into the request as JSON arrays.
    __requestData.put(FIELD_NAME, _fieldNames);
    __requestData.put(FIELD_VAL, _fieldVals);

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

      // These values arrive as strings from the decoder, so each must be present and numeric.
      __handleRequestRet.serverStartIndex = Integer.valueOf((String) __respMap.get("serverStartIndex"));
      __handleRequestRet.wasCacheInitialized = Integer.valueOf((String) __respMap.get("wasCacheInitialized"));
      __handleRequestRet.wasCacheUpdated = Integer.valueOf((String) __respMap.get("wasCacheUpdated"));

      // "records" must be a JSON array of objects to decode into a list of maps.
      List<Map<String, Object>> __mapList = (List<Map<String, Object>>) __respMap.get("records");

      __handleRequestRet.readRecords = new ArrayList<ServerDM>();
      for (int i = 0; i < __mapList.size(); i++) {
        Map<String, Object> __recordMap = __mapList.get(i);

        // Each record's own type picks its ServerDM subclass, so one page may hold mixed types.
        int __type = Integer.valueOf((String) __recordMap.get("type"));

        ServerDM __serverDM = PersistManager.fetchServerDM(__type);
        __serverDM.fromMap(__recordMap);

        __handleRequestRet.readRecords.add(__serverDM);
      }
      
      Logger.logToConsole(__handleRequestRet.toString());
    }

    return __handleRequestRet;
  }
}
