package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ComicPageDAO;
import com.welvador.leticenter.persist.models.ComicPageDM;
import com.welvador.leticenter.persist.models.ModelDM;

/**
 * ComicPageDAOImpl
.
/**/
public class ComicPageDAOImpl extends AbstractDAOImpl implements ComicPageDAO{
	/**
	* get model content values
	 *
	* @param model : ModelDM instance
	* @return : returns ContentValues instance
	*/	
	@Override
	public ContentValues getModelContentValuesMap(ModelDM model){
		// super adds serverId and createdDateTimeStamp. The cast throws ClassCastException for any
		// model that is not a ComicPageDM.
		ContentValues contentValues = super.getModelContentValuesMap(model);
		ComicPageDM comicPageDM = (ComicPageDM) model;
		contentValues.put("comicIssueId", comicPageDM.comicIssueId);
		contentValues.put("coverImageUrl", comicPageDM.coverImageUrl);
		contentValues.put("panelCount", comicPageDM.panelCount);
		contentValues.put("dialogueCount", comicPageDM.dialogueCount);
		contentValues.put("lastDialogRead", comicPageDM.lastDialogRead);
		contentValues.put("displayOrder", comicPageDM.displayOrder);
		// locked and pushed are stored as they are and read back with getInt.
		contentValues.put("locked", comicPageDM.locked);
		contentValues.put("pushed", comicPageDM.pushed);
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
		// Base fields are filled first. Each key must match the literal written in
		// getModelContentValuesMap.
		super.readQueryResultsToModel(cursor, model);
		ComicPageDM comicPageDM = (ComicPageDM) model;
		comicPageDM.comicIssueId = cursor.getInt(cursor.getColumnIndex("comicIssueId"));
		comicPageDM.coverImageUrl = cursor.getString(cursor.getColumnIndex("coverImageUrl"));
		comicPageDM.panelCount = cursor.getInt(cursor.getColumnIndex("panelCount"));
		comicPageDM.dialogueCount = cursor.getInt(cursor.getColumnIndex("dialogueCount"));
		comicPageDM.lastDialogRead = cursor.getInt(cursor.getColumnIndex("lastDialogRead"));
		comicPageDM.displayOrder = cursor.getInt(cursor.getColumnIndex("displayOrder"));
		comicPageDM.locked = cursor.getInt(cursor.getColumnIndex("locked"));
		comicPageDM.pushed = cursor.getInt(cursor.getColumnIndex("pushed"));
	}
	
	/**
	* get table name of ComicPageDM table
	 *
	* @return : returns table name
	*/	
	@Override
	public String getTableName(){
		// Every base-class query against this DAO targets the table named here.
		return ComicPageDM.TABLE_NAME;
	}
	
	/**
	* get ComicPageDM instance
	 *
	* @return : returns ComicPageDM instance
	*/	
	@Override
	public ModelDM getModelInstance(){
		// A new instance is created for each row read by readAll and readField.
		return new ComicPageDM();
	}
}
