/*
 * Converts region records, which add only a name, between RegionDM and rows of its table. Both
 * directions delegate to the superclass first and then handle the single name column through the
 * RegionDM.NAME constant.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.RegionDMDAO;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.RegionDM;

public class RegionDMDAOImpl extends AbstractDAOImpl implements RegionDMDAO {
    @Override
    public ContentValues getModelContentValuesMap(ModelDM modelDM) {
        ContentValues contentValues = super.getModelContentValuesMap(modelDM);
        RegionDM model = (RegionDM) modelDM;
        contentValues.put(RegionDM.NAME, model.name);
        return contentValues;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);
        RegionDM regionDM = (RegionDM) model;
        // Reads from the cursor's current row; the caller must have moved the cursor onto a valid
        // row.
        regionDM.name = cursor.getString(cursor.getColumnIndex(RegionDM.NAME));
    }

    @Override
    public String getTableName() {
        return RegionDM.TABLE_NAME;
    }

    @Override
    public ModelDM getModelInstance() {
        return new RegionDM();
    }
}
