package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ComicBookmarkDAO;
import com.welvador.leticenter.persist.models.ComicBookmarkDM;
import com.welvador.leticenter.persist.models.ModelDM;

/**
 * ComicBookmarkDAOImpl
.
/**/
public class ComicBookmarkDAOImpl extends AbstractDAOImpl implements ComicBookmarkDAO{
	/**
	* get model content values
	 *
	* @param model : ModelDM instance
	* @return : returns ContentValues instance
	*/	
	@Override
	public ContentValues getModelContentValuesMap(ModelDM model){
		// The cast throws ClassCastException for any model that is not a ComicBookmarkDM. super
		// has already added serverId and createdDateTimeStamp.
		ContentValues contentValues = super.getModelContentValuesMap(model);
		ComicBookmarkDM comicBookmarkDM = (ComicBookmarkDM) model;
		contentValues.put("comicId", comicBookmarkDM.comicId);
		contentValues.put("comicIssueId", comicBookmarkDM.comicIssueId);
		contentValues.put("comicPageId", comicBookmarkDM.comicPageId);
		// The literal column names here must match those in readQueryResultsToModel. nxtPagePushed
		// is read back with getInt.
		contentValues.put("nxtPagePushed", comicBookmarkDM.nxtPagePushed);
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
		// Base fields are filled first, and then the bookmark columns are read by the same literal
		// names used when writing.
		super.readQueryResultsToModel(cursor, model);
		ComicBookmarkDM comicBookmarkDM = (ComicBookmarkDM) model;
		comicBookmarkDM.comicId = cursor.getInt(cursor.getColumnIndex("comicId"));
		comicBookmarkDM.comicIssueId = cursor.getInt(cursor.getColumnIndex("comicIssueId"));
		comicBookmarkDM.comicPageId = cursor.getInt(cursor.getColumnIndex("comicPageId"));
		comicBookmarkDM.nxtPagePushed = cursor.getInt(cursor.getColumnIndex("nxtPagePushed"));
	}
	
	/**
	* get table name 
	 *
	* @return : returns table name
	*/	
	@Override
	public String getTableName(){
		return ComicBookmarkDM.TABLE_NAME;
	}
	
	/**
	* get ComicBookmarkDM instance
	 *
	* @return : returns ComicBookmarkDM instance
	*/	
	@Override
	public ModelDM getModelInstance(){
		// A new instance is created for each row read by readAll and readField.
		return new ComicBookmarkDM();
	}
}
