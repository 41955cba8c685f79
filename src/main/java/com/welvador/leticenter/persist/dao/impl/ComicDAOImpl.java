package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ComicDAO;
import com.welvador.leticenter.persist.models.ComicDM;
import com.welvador.leticenter.persist.models.ModelDM;

/**
 * ComicDAOImpl
.
/**/
public class ComicDAOImpl extends AbstractDAOImpl implements ComicDAO{
	/**
	* get model content values
	 *
	* @param model : ModelDM instance
	* @return : returns ContentValues instance
	*/	
	@Override
	public ContentValues getModelContentValuesMap(ModelDM model){
		// super adds serverId and createdDateTimeStamp. The cast throws ClassCastException for any
		// model that is not a ComicDM.
		ContentValues contentValues = super.getModelContentValuesMap(model);
		ComicDM comicDM = (ComicDM) model;
		contentValues.put(ComicDM.NAME, comicDM.name);
		contentValues.put(ComicDM.DESCRIPTION, comicDM.description);
		contentValues.put(ComicDM.COVER_IMAGE_URL, comicDM.coverImageUrl);
		contentValues.put(ComicDM.FB_BUTTON_ACTION, comicDM.fbButtonAction);
		contentValues.put(ComicDM.TWIT_BUTTON_ACTION, comicDM.twitButtonAction);
		contentValues.put(ComicDM.SMS_BUTTON_ACTION, comicDM.smsButtonAction);
		// displayOrder uses a literal name while the other columns use ComicDM constants. Renaming
		// it means changing both this put and the read below.
		contentValues.put("displayOrder", comicDM.displayOrder);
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
		super.readQueryResultsToModel(cursor, model);
		ComicDM comicDM = (ComicDM) model;
		// Each column is read by the same key it was written with, so the constants and the
		// "displayOrder" literal must stay in step with getModelContentValuesMap.
		comicDM.name = cursor.getString(cursor.getColumnIndex(ComicDM.NAME));
		comicDM.description = cursor.getString(cursor.getColumnIndex(ComicDM.DESCRIPTION));
		comicDM.coverImageUrl = cursor.getString(cursor.getColumnIndex(ComicDM.COVER_IMAGE_URL));
		comicDM.fbButtonAction = cursor.getString(cursor.getColumnIndex(ComicDM.FB_BUTTON_ACTION));
		comicDM.twitButtonAction = cursor.getString(cursor.getColumnIndex(ComicDM.TWIT_BUTTON_ACTION));
		comicDM.smsButtonAction = cursor.getString(cursor.getColumnIndex(ComicDM.SMS_BUTTON_ACTION));
		comicDM.displayOrder = cursor.getInt(cursor.getColumnIndex("displayOrder"));
	}
	
	/**
	* get table name of ComicDM table
	 *
	* @return : returns table name
	*/	
	@Override
	public String getTableName(){
		// This name is used for every select, insert, update and delete run by the base class.
		return ComicDM.TABLE_NAME;
	}
	
	/**
	* get ComicDM instance
	 *
	* @return : returns ComicDM instance
	*/	
	@Override
	public ModelDM getModelInstance(){
		return new ComicDM();
	}
}
