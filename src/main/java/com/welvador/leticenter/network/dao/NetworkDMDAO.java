package com.welvador.leticenter.network.dao;

import com.welvador.leticenter.network.models.NetworkDM;

import java.util.Map;

/** Interface object for encoding / decoding messages from the network. */
public interface NetworkDMDAO {

	/** 
   * Decodes the incoming network data into a map.
   *
   * @param _networkDM The incoming network data in a network object.
   *
	 * @return           The decoded network data in a map.
   */
	public Map<String, Object> decodeNetworkData(NetworkDM _networkDM);
	
	/** 
	 * Encodes the map data into the network format.
	 * 
	 * @param _networkMapData  The map data to be encoded.
	 * 
	 * @return                 The encoded data in a network object.
	 */
	public NetworkDM encodeNetworkData(Map<String, Object> _networkMapData);
	                   
}
