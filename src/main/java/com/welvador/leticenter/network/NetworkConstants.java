package com.welvador.leticenter.network;

public class NetworkConstants {
  /** Network request key for request data in a request HashMap. */
  public static final String NETREQUEST      = "netRequest";
	
	/** NDAO type - Json. */
	public static final int NDAO_ID_JSON                = 1;
	/** No NDAO available. */
	public static final int NDAO_ID_NONE                = 0;
}
