/*
 * Maps user rating records, an issue id and a rating, between ComicUserRatingDM and rows of its
 * table. Both directions let the superclass handle its part first and then add the two integer
 * columns under literal names.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ComicUserRatingDAO;
import com.welvador.leticenter.persist.models.ComicUserRatingDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class ComicUserRatingDAOImpl extends AbstractDAOImpl implements ComicUserRatingDAO {
	@Override
	public ContentValues getModelContentValuesMap(ModelDM modelDM) {
		ContentValues contentValues = super.getModelContentValuesMap(modelDM);
		ComicUserRatingDM model = (ComicUserRatingDM) modelDM;
		// The keys issueId and rating must match the column names read back below and those in the
		// table.
		contentValues.put("issueId", model.issueId);
		contentValues.put("rating", model.rating);
		return contentValues;
	}

	@Override
	public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
		super.readQueryResultsToModel(cursor, model);
		ComicUserRatingDM comicUserRatingDM = (ComicUserRatingDM) model;
		// Both values are read as integers from the cursor's current row, which the caller must
		// have positioned.
		comicUserRatingDM.issueId = cursor.getInt(cursor.getColumnIndex("issueId"));
		comicUserRatingDM.rating = cursor.getInt(cursor.getColumnIndex("rating"));
	}

	@Override
	public String getTableName() {
		return ComicUserRatingDM.TABLE_NAME;
	}

	@Override
	public ModelDM getModelInstance() {
		return new ComicUserRatingDM();
	}
}
