/*
 * Translates comic-to-region link records, each holding a comic id and a region id, between
 * ComicRegionDM and rows of its table. Both directions delegate to the superclass first and then
 * handle the two id columns, whose keys come from ComicRegionDM constants.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ComicRegionDAO;
import com.welvador.leticenter.persist.models.ComicRegionDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class ComicRegionDAOImpl extends AbstractDAOImpl implements ComicRegionDAO {
	@Override
	public ContentValues getModelContentValuesMap(ModelDM modelDM) {
		ContentValues contentValues = super.getModelContentValuesMap(modelDM);
        ComicRegionDM model = (ComicRegionDM) modelDM;
		// These puts come after the superclass map is built, and ContentValues.put replaces an
		// earlier value under the same key, so a column named here wins over one of the same name
		// from the superclass.
		contentValues.put(ComicRegionDM.COMIC_ID, model.comicID);
		contentValues.put(ComicRegionDM.REGION_ID, model.regionID);
        return contentValues;
	}

	@Override
	public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
		super.readQueryResultsToModel(cursor, model);
        ComicRegionDM comicRegionDM = (ComicRegionDM) model;
        // Reads come from whatever row the cursor currently points at, so the caller must move it
        // onto a valid row before calling.
        comicRegionDM.comicID = cursor.getInt(cursor.getColumnIndex(ComicRegionDM.COMIC_ID));
		comicRegionDM.regionID = cursor.getInt(cursor.getColumnIndex(ComicRegionDM.REGION_ID));
	}

	@Override
	public String getTableName() {
		return ComicRegionDM.TABLE_NAME;
	}

	@Override
	public ModelDM getModelInstance() {
		return new ComicRegionDM();
	}
}
