/*
 * Model for an airtime record holding a serial number and a mobile operator id, together with the
 * SQL that creates its table.
 */
package com.welvador.leticenter.persist.models;

public class AirtimeDM extends ModelDM{
	public String airtimeSerialNumber;
	public int mobileOperatorId;
	
	public static String TABLE_NAME = "AirtimeDM";
	
	public static String AIRTIME_SERIAL_NUMBER = "airtimeSerialNumber";
	public static String MOBILE_OPERATOR_ID = "mobileOperatorId";
	
	/**
	 * Both extra columns are NOT NULL, so airtimeSerialNumber must be set before an insert.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE "+TABLE_NAME+"("
			  +"id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL"+","
			  +AIRTIME_SERIAL_NUMBER+" TEXT NOT NULL,"
			  +MOBILE_OPERATOR_ID+" INTEGER NOT NULL "
			  + ");";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
}
