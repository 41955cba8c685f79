/*
 * Converts UserDM objects to database rows and back for the shared DAO base. The write side adds
 * ten user columns to the map the base builds. The read side fills the same ten fields from the
 * cursor's current row after the base has read its own columns. The last two methods give the base
 * the table name and a blank UserDM.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.UserDAO;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.UserDM;

/**
 * Each column added on write has a matching read below; adding a column means changing both
 * methods and the UserDM table.
 */
public class UserDAOImpl extends AbstractDAOImpl implements UserDAO{

	@Override
	public ContentValues getModelContentValuesMap(ModelDM dataModel) {
		// The base call comes before the cast; a model of any other type makes the cast throw
		// ClassCastException.
		ContentValues __contentValues = super.getModelContentValuesMap(dataModel);
		UserDM user = (UserDM) dataModel;
		__contentValues.put(UserDM.PHONE_NUMBER, user.phoneNumber);
		__contentValues.put(UserDM.EMAIL, user.email);
		__contentValues.put(UserDM.USER_NAME, user.username);
		__contentValues.put(UserDM.RDIALOG_SHOW_PROB, user.rDialogShowProb);
		__contentValues.put(UserDM.MOBILE_OPERATOR_ID, user.mobileOperatorId);
		__contentValues.put(UserDM.PUSH_REGISTRATION_ID, user.pushRegistrationID);
		__contentValues.put(UserDM.PUSH_REGISTRATION_APP_VERSION, user.pushRegistrationAppVersion);
		__contentValues.put(UserDM.IMEI, user.imei);
		__contentValues.put(UserDM.REGION_ID, user.regionID);
		__contentValues.put(UserDM.LAST_CHANGE_LOG_CHECK_DATE_TIME, user.lastChangeLogCheckDateTime);
		return __contentValues;
	}

	@Override
	public void readQueryResultsToModel(Cursor cursor,ModelDM dataModel)throws StaleDataException {
		super.readQueryResultsToModel(cursor, dataModel);
		UserDM user = (UserDM) dataModel;
		user.phoneNumber = cursor.getString(cursor.getColumnIndex(UserDM.PHONE_NUMBER));
		user.email = cursor.getString(cursor.getColumnIndex(UserDM.EMAIL));
		user.username = cursor.getString(cursor.getColumnIndex(UserDM.USER_NAME));
		// rDialogShowProb, mobileOperatorId, pushRegistrationAppVersion, regionID and
		// lastChangeLogCheckDateTime are all read with getInt, so each comes back as a 32-bit int.
		// The other five fields are read as strings.
		user.rDialogShowProb = cursor.getInt(cursor.getColumnIndex(UserDM.RDIALOG_SHOW_PROB));
		user.mobileOperatorId = cursor.getInt(cursor.getColumnIndex(UserDM.MOBILE_OPERATOR_ID));
		user.pushRegistrationID = cursor.getString(cursor.getColumnIndex(UserDM.PUSH_REGISTRATION_ID));
		user.pushRegistrationAppVersion = cursor.getInt(cursor.getColumnIndex(UserDM.PUSH_REGISTRATION_APP_VERSION));
		user.imei = cursor.getString(cursor.getColumnIndex(UserDM.IMEI));
		user.regionID = cursor.getInt(cursor.getColumnIndex(UserDM.REGION_ID));
		user.lastChangeLogCheckDateTime = cursor.getInt(cursor.getColumnIndex(UserDM.LAST_CHANGE_LOG_CHECK_DATE_TIME));
	}

	@Override
	public String getTableName() {
		return UserDM.TABLE_NAME;
	}

	@Override
	public ModelDM getModelInstance() {
		return new UserDM();
	}
	
}
