/*
 * Maps comic panel models to and from rows of their table on top of the shared DAO base class.
 * Writing goes through getModelContentValuesMap and reading through readQueryResultsToModel. Each
 * lets the superclass handle its own part first and then adds the comicPageId and imageUrl
 * columns.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ComicPanelDAO;
import com.welvador.leticenter.persist.models.ComicPanelDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class ComicPanelDAOImpl extends AbstractDAOImpl implements ComicPanelDAO {

	@Override
	public ContentValues getModelContentValuesMap(ModelDM modelDM) {
		ContentValues contentValues = super.getModelContentValuesMap(modelDM);
		ComicPanelDM model = (ComicPanelDM) modelDM;
		// Keys here are literal strings, so they must match both the table's column names and the
		// names read back below.
		contentValues.put("comicPageId", model.comicPageId);
		contentValues.put("imageUrl", model.imageUrl);
		return contentValues;
	}

	@Override
	public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
		super.readQueryResultsToModel(cursor, model);
		ComicPanelDM comicPanelDM = (ComicPanelDM) model;
		// Columns are looked up by name, so read order need not follow write order; getColumnIndex
		// returns -1 for a name missing from the query's columns.
		comicPanelDM.comicPageId = cursor.getInt(cursor.getColumnIndex("comicPageId"));
		comicPanelDM.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
	}

	@Override
	public String getTableName() {
		return ComicPanelDM.TABLE_NAME;
	}

	@Override
	public ModelDM getModelInstance() {
		return new ComicPanelDM();
	}
}
