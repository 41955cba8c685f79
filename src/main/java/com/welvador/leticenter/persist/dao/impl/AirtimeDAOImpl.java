package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.AirtimeDAO;
import com.welvador.leticenter.persist.models.AirtimeDM;
import com.welvador.leticenter.persist.models.ModelDM;

/**
 * AirtimeDAO implementation
.
/**/
public class AirtimeDAOImpl extends AbstractDAOImpl implements AirtimeDAO{
	/**
	* get model content values
	 *
	* @param model : ModelDM instance
	* @return : returns ContentValues instance
	*/	
	@Override
	public ContentValues getModelContentValuesMap(ModelDM model){
		// super supplies serverId and createdDateTimeStamp, and this method adds only the airtime
		// columns. The cast throws ClassCastException for any model that is not an AirtimeDM.
		ContentValues contentValues = super.getModelContentValuesMap(model);
		AirtimeDM airtimeDM = (AirtimeDM) model;
		contentValues.put(AirtimeDM.AIRTIME_SERIAL_NUMBER, airtimeDM.airtimeSerialNumber);
		contentValues.put(AirtimeDM.MOBILE_OPERATOR_ID, airtimeDM.mobileOperatorId);
		return contentValues;
	}
	
	/**
	 * read model from query result
	 *
	 * @param cursor : Cursor instance pointing to a DB record
	 * @param model : fill in the ModelDM instance from cursor
	 */
	@Override
	public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException{
		// super fills the base fields first. The AirtimeDM constants used here must be the same
		// ones used when writing.
		super.readQueryResultsToModel(cursor, model);
		AirtimeDM airtimeDM = (AirtimeDM) model;
		airtimeDM.airtimeSerialNumber = cursor.getString(cursor.getColumnIndex(AirtimeDM.AIRTIME_SERIAL_NUMBER));
		airtimeDM.mobileOperatorId = cursor.getInt(cursor.getColumnIndex(AirtimeDM.MOBILE_OPERATOR_ID));
	}
	
	/**
	* get table name of AirtimeDM table
	 *
	* @return : returns table name
	*/	
	@Override
	public String getTableName(){
		return AirtimeDM.TABLE_NAME;
	}
	
	/**
	* get AirtimeDM instance
	 *
	* @return : returns AirtimeDM instance
	*/	
	@Override
	public ModelDM getModelInstance(){
		// readAll and readField call this once per row, so each row gets its own instance.
		return new AirtimeDM();
	}
}
