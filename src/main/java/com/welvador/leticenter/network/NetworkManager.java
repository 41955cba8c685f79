package com.welvador.leticenter.network;

import com.welvador.leticenter.network.dao.JSONMDAO;
import com.welvador.leticenter.network.dao.NetworkDMDAO;
import com.welvador.leticenter.network.dao.impl.JSONMDAOImpl;

/** Manages all message communication with the LETI Server. */
public class NetworkManager {
	
	/** JSON message object. */
	private static JSONMDAO jsonMDAO = new JSONMDAOImpl();
  
	/**
	 * Retrieves a DAO for decoding / encoding a MS using the appropriate DAO.
	 * 
	 * @param _type  The type of DAO.
	 * 
	 * @return       The system formatted data.
	 */
  public static NetworkDMDAO fetchNetworkDMDAO(int _type) {
    // Stays null for NDAO_ID_NONE and any other unknown type, so callers must check the result.
    NetworkDMDAO __networkDMDAO = null;

    if (_type == NetworkConstants.NDAO_ID_JSON) {
      // Every caller gets the same shared encoder instance.
      __networkDMDAO = jsonMDAO;
    }
    
    return __networkDMDAO;
  }
}
