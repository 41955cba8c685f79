/*
 * Maps TwitterShareDM records to and from database rows for the shared DAO base.
 * getModelContentValuesMap lets the base fill its common columns, then adds nine share columns.
 * readQueryResultsToModel does the same in reverse: the base reads its part first, then the same
 * nine columns are read from the cursor's current row. getTableName and getModelInstance give the
 * base the table to use and a blank model to fill.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.TwitterShareDAO;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.TwitterShareDM;

public class TwitterShareDAOImpl extends AbstractDAOImpl
implements TwitterShareDAO{

	@Override
	public ContentValues getModelContentValuesMap(ModelDM dataModel){
		// The base map is built first so the common columns are set before the share fields are
		// added. Passing a model that is not a TwitterShareDM makes the cast below throw
		// ClassCastException.
		ContentValues __contentValues = super.getModelContentValuesMap(dataModel);
		TwitterShareDM __twitterShareDM = (TwitterShareDM) dataModel;
		// Each key here must be the same constant that readQueryResultsToModel uses, or a saved
		// value will not be read back into its field.
		__contentValues.put(TwitterShareDM.ISSUE_ID, __twitterShareDM.issueId );
		__contentValues.put(TwitterShareDM.DIALOG_ID, __twitterShareDM.dialogId );
		__contentValues.put(TwitterShareDM.SITE, __twitterShareDM.site);
		__contentValues.put(TwitterShareDM.TITLE, __twitterShareDM.title);
		__contentValues.put(TwitterShareDM.IMAGE_SRC, __twitterShareDM.image_src);
		__contentValues.put(TwitterShareDM.NAME_GOOGLEPLAY, __twitterShareDM.name_googleplay);
		__contentValues.put(TwitterShareDM.URL_GOOGLEPLAY, __twitterShareDM.url_googleplay);
		__contentValues.put(TwitterShareDM.ID_GOOGLEPLAY, __twitterShareDM.id_googleplay);
		__contentValues.put(TwitterShareDM.DESCRIPTION, __twitterShareDM.description);
		return __contentValues;
	}

	@Override
	public void readQueryResultsToModel(Cursor cursor,ModelDM dataModel) throws StaleDataException {
		super.readQueryResultsToModel(cursor,dataModel);
		TwitterShareDM __twitterShareDM = (TwitterShareDM) dataModel;
		// Reads from whatever row the cursor is on, so the caller must move it to a valid row
		// first. issueId and dialogId come back as ints and the other seven as strings.
		__twitterShareDM.issueId = cursor.getInt(cursor.getColumnIndex(TwitterShareDM.ISSUE_ID));
		__twitterShareDM.dialogId = cursor.getInt(cursor.getColumnIndex(TwitterShareDM.DIALOG_ID));
		__twitterShareDM.site = cursor.getString(cursor.getColumnIndex(TwitterShareDM.SITE));
		__twitterShareDM.title = cursor.getString(cursor.getColumnIndex(TwitterShareDM.TITLE));
		__twitterShareDM.image_src = cursor.getString(cursor.getColumnIndex(TwitterShareDM.IMAGE_SRC));
		__twitterShareDM.name_googleplay = cursor.getString(cursor.getColumnIndex(TwitterShareDM.NAME_GOOGLEPLAY));
		__twitterShareDM.url_googleplay = cursor.getString(cursor.getColumnIndex(TwitterShareDM.URL_GOOGLEPLAY));
		__twitterShareDM.id_googleplay = cursor.getString(cursor.getColumnIndex(TwitterShareDM.ID_GOOGLEPLAY));
		__twitterShareDM.description = cursor.getString(cursor.getColumnIndex(TwitterShareDM.DESCRIPTION));
	}

	@Override
	public String getTableName() {
		return TwitterShareDM.TABLE_NAME;
	}

	@Override
	public ModelDM getModelInstance() {
		return new TwitterShareDM();
	}


}
