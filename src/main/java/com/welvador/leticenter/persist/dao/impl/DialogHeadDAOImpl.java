/*
 * Converts dialog head records, a name and an image URL, between DialogHeadDM and rows of its
 * table. The superclass handles its own columns in both directions before this class adds the two
 * text columns by literal name.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.DialogHeadDAO;
import com.welvador.leticenter.persist.models.DialogHeadDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class DialogHeadDAOImpl extends AbstractDAOImpl implements DialogHeadDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM modelDM) {
        ContentValues contentValues = super.getModelContentValuesMap(modelDM);
        DialogHeadDM model = (DialogHeadDM) modelDM;
        // Keys are literal strings; renaming one here without the matching read below would break
        // the round trip.
        contentValues.put("name", model.name);
        contentValues.put("imageUrl", model.imageUrl);
        return contentValues;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);
        DialogHeadDM dialogHeadDM = (DialogHeadDM) model;
        // getColumnIndex returns -1 when the name is not among the query's columns, so queries
        // feeding this method must select both name and imageUrl.
        dialogHeadDM.name = cursor.getString(cursor.getColumnIndex("name"));
        dialogHeadDM.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
    }

    @Override
    public String getTableName() {
        return DialogHeadDM.TABLE_NAME;
    }

    @Override
    public ModelDM getModelInstance() {
        return new DialogHeadDM();
    }
}
