/*
 * Converts purchase records between ComicPurchaseDM objects and content-value maps for their
 * table. Every column key comes from a constant on ComicPurchaseDM, so writing and reading share
 * one set of names. The superclass fills or reads its own part first, and this class adds the
 * issue id, user id and purchase time.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ComicPurchaseDAO;
import com.welvador.leticenter.persist.models.ComicPurchaseDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class ComicPurchaseDAOImpl extends AbstractDAOImpl implements ComicPurchaseDAO {

	@Override
	public ContentValues getModelContentValuesMap(ModelDM modelDM) {
		ContentValues contentValues = super.getModelContentValuesMap(modelDM);
		// The cast throws ClassCastException if a model of another type is passed, so callers must
		// hand in the model type this DAO creates in getModelInstance.
		ComicPurchaseDM model = (ComicPurchaseDM) modelDM;
		contentValues.put(ComicPurchaseDM.COMIC_ISSUE_ID, model.comicIssueId);
		contentValues.put(ComicPurchaseDM.USER_ID, model.userId);
		contentValues.put(ComicPurchaseDM.TIME_OF_PURCHASE, model.timeOfPurchase);
		return contentValues;
	}

	@Override
	public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
		// Calling super first fills the inherited fields from the same cursor row before the
		// purchase-specific columns are read.
		super.readQueryResultsToModel(cursor, model);
        ComicPurchaseDM comicPurchaseDM = (ComicPurchaseDM) model;
        comicPurchaseDM.comicIssueId = cursor.getInt(cursor.getColumnIndex(ComicPurchaseDM.COMIC_ISSUE_ID));
		comicPurchaseDM.userId = cursor.getInt(cursor.getColumnIndex(ComicPurchaseDM.USER_ID));
		comicPurchaseDM.timeOfPurchase = cursor.getInt(cursor.getColumnIndex(ComicPurchaseDM.TIME_OF_PURCHASE));
	}

	@Override
	public String getTableName() {
		return ComicPurchaseDM.TABLE_NAME;
	}

	@Override
	public ModelDM getModelInstance() {
		return new ComicPurchaseDM();
	}
}
