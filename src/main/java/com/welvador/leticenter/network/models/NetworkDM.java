package com.welvador.leticenter.network.models;

/**
 * DM implementaiton for the network format of data.
 */
public class NetworkDM {
	
	/**
	 * Holds the JSON text, with the "[1]" prefix when produced by the encoder.
	 */
	public String networkStringData = null;
	
	public byte[] networkBytesData = null;
}
