/*
 * Converts image records between ImageDM and rows of its table, storing a path, a size, a type and
 * a URL. Writing extends the superclass's content values, and reading fills the inherited fields
 * first and then the four image columns by literal name.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ImageDAO;
import com.welvador.leticenter.persist.models.ImageDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class ImageDAOImpl extends AbstractDAOImpl implements ImageDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM modelDM) {
        ContentValues contentValues = super.getModelContentValuesMap(modelDM);
        ImageDM model = (ImageDM) modelDM;
        // imagePath and imageUrl are text, while imageSize and imageType are written as the
        // model's numeric values.
        contentValues.put("imagePath", model.imagePath);
        contentValues.put("imageSize", model.imageSize);
        contentValues.put("imageType", model.imageType);
        contentValues.put("imageUrl", model.imageUrl);
        return contentValues;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);
        ImageDM imageDM = (ImageDM) model;
        imageDM.imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
        // Size and type come back through getInt, matching the numeric values put above.
        imageDM.imageSize = cursor.getInt(cursor.getColumnIndex("imageSize"));
        imageDM.imageType = cursor.getInt(cursor.getColumnIndex("imageType"));
        imageDM.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
    }

    @Override
    public String getTableName() {
        return ImageDM.TABLE_NAME;
    }

    @Override
    public ModelDM getModelInstance() {
        return new ImageDM();
    }
}
