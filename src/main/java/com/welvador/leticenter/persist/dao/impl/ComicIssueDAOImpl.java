/*
 * Maps comic issue rows to and from ComicIssueDM, adding the issue columns to the base DAO's
 * serverId and createdDateTimeStamp handling. AbstractDAOImpl's create and update use
 * getModelContentValuesMap to build their values. Its read, readAll and readField call
 * readQueryResultsToModel once per cursor row, on a fresh object from getModelInstance. Both
 * methods name the same column strings, so a column added to one must be added to the other.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ComicIssueDAO;
import com.welvador.leticenter.persist.models.ComicIssueDM;
import com.welvador.leticenter.persist.models.ModelDM;

/**
 * ComicIssueDAOImpl
.
/**/
public class ComicIssueDAOImpl extends AbstractDAOImpl implements ComicIssueDAO{
	/**
	* get model content values
	 *
	* @param model : ModelDM instance
	* @return : returns ContentValues instance
	*/	
	@Override
	public ContentValues getModelContentValuesMap(ModelDM model){
		// Starting from the base map keeps serverId and createdDateTimeStamp in every insert and
		// update. The id is never put: update matches on it, and create sets it from the insert
		// result.
		ContentValues contentValues = super.getModelContentValuesMap(model);
		// The cast fails with ClassCastException if a model of another type is passed in.
		ComicIssueDM comicIssueDM = (ComicIssueDM) model;
		contentValues.put("comicId", comicIssueDM.comicId);
		contentValues.put("coverImageUrl", comicIssueDM.coverImageUrl);
		contentValues.put("price", comicIssueDM.price);
		contentValues.put("pricePerPage", comicIssueDM.pricePerPage);
		contentValues.put("name", comicIssueDM.name);
		contentValues.put("description", comicIssueDM.description);
		contentValues.put("pageCount", comicIssueDM.pageCount);
		contentValues.put("lastPageRead", comicIssueDM.lastPageRead);
		contentValues.put("displayOrder", comicIssueDM.displayOrder);
		contentValues.put("rating", comicIssueDM.rating);
		contentValues.put("noOfRaters", comicIssueDM.noOfRaters);
		contentValues.put("lastPushDateTimeSeconds", comicIssueDM.lastPushDateTimeSeconds);
		contentValues.put("pushPeriodSeconds", comicIssueDM.pushPeriodSeconds);
		contentValues.put("bgSound", comicIssueDM.bgSound);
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
		// The base call fills id, serverId and createdDateTimeStamp before the issue fields are
		// read from the same row.
		super.readQueryResultsToModel(cursor, model);
		ComicIssueDM comicIssueDM = (ComicIssueDM) model;
		comicIssueDM.comicId = cursor.getInt(cursor.getColumnIndex("comicId"));
		comicIssueDM.coverImageUrl = cursor.getString(cursor.getColumnIndex("coverImageUrl"));
		// Only price and pricePerPage are read as doubles. Each other numeric column uses getInt,
		// matching the types the model fields take.
		comicIssueDM.price = cursor.getDouble(cursor.getColumnIndex("price"));
		comicIssueDM.pricePerPage = cursor.getDouble(cursor.getColumnIndex("pricePerPage"));
		comicIssueDM.name = cursor.getString(cursor.getColumnIndex("name"));
		comicIssueDM.description = cursor.getString(cursor.getColumnIndex("description"));
		comicIssueDM.pageCount = cursor.getInt(cursor.getColumnIndex("pageCount"));
		comicIssueDM.lastPageRead = cursor.getInt(cursor.getColumnIndex("lastPageRead"));
		comicIssueDM.displayOrder = cursor.getInt(cursor.getColumnIndex("displayOrder"));
		comicIssueDM.rating = cursor.getInt(cursor.getColumnIndex("rating"));
		comicIssueDM.noOfRaters = cursor.getInt(cursor.getColumnIndex("noOfRaters"));
		comicIssueDM.lastPushDateTimeSeconds = cursor.getInt(cursor.getColumnIndex("lastPushDateTimeSeconds"));
		comicIssueDM.pushPeriodSeconds = cursor.getInt(cursor.getColumnIndex("pushPeriodSeconds"));
		comicIssueDM.bgSound = cursor.getInt(cursor.getColumnIndex("bgSound"));
	}
	
	/**
	* get table name of ComicIssueDM table
	 *
	* @return : returns table name
	*/	
	@Override
	public String getTableName(){
		// Every query in the base class targets this table.
		return ComicIssueDM.TABLE_NAME;
	}
	
	/**
	* get ComicIssueDM instance
	 *
	* @return : returns ComicIssueDM instance
	*/	
	@Override
	public ModelDM getModelInstance(){
		// A new instance per row keeps each list entry a distinct object rather than one model
		// overwritten in turn.
		return new ComicIssueDM();
	}
}
