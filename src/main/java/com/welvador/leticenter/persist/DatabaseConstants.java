/*
 * Fixed integer return codes for the local database, with RC_OK as 0 and the other outcomes
 * numbered 1 to 4.
 */
package com.welvador.leticenter.persist;

/**
 * 
 * Constants associated with the local database
 * 
 *
 */
public class DatabaseConstants {
	
	
	public static final int RC_OK = 0;
	public static final int RC_NO_RECORD = 1;		
	public static final int RC_CREATE_FAIL = 2;
	public static final int RC_NO_DB = 3;
	public static final int RC_OPEN_FAIL = 4;
	
	
}
