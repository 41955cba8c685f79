/*
 * Converts game listing records between GameDM and rows of its table: title, description, cover
 * image, download link, app id and display order. Most column keys come from GameDM constants,
 * while displayOrder uses a literal string in both directions. Both methods run the superclass
 * step first and then handle these six columns.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.GameDAO;
import com.welvador.leticenter.persist.models.GameDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class GameDAOImpl extends AbstractDAOImpl implements GameDAO {
    @Override
    public ContentValues getModelContentValuesMap(ModelDM modelDM) {
        ContentValues contentValues = super.getModelContentValuesMap(modelDM);
        GameDM model = (GameDM) modelDM;
        contentValues.put(GameDM.TITLE, model.title);
        contentValues.put(GameDM.DESCRIPTION, model.description);
        contentValues.put(GameDM.COVER_IMAGE, model.coverImage);
        contentValues.put(GameDM.DOWNLOAD_LINK, model.downloadLink);
        contentValues.put(GameDM.APP_ID, model.appId);
        // displayOrder has no GameDM constant here, so this literal must match the one used in
        // readQueryResultsToModel and the table's column name.
        contentValues.put("displayOrder", model.displayOrder);
        return contentValues;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);
        GameDM gameDM = (GameDM) model;
        // Five text fields are read with getString by their constant names, and only displayOrder
        // is read as an integer.
        gameDM.title = cursor.getString(cursor.getColumnIndex(GameDM.TITLE));
        gameDM.description = cursor.getString(cursor.getColumnIndex(GameDM.DESCRIPTION));
        gameDM.coverImage = cursor.getString(cursor.getColumnIndex(GameDM.COVER_IMAGE));
        gameDM.downloadLink = cursor.getString(cursor.getColumnIndex(GameDM.DOWNLOAD_LINK));
        gameDM.appId = cursor.getString(cursor.getColumnIndex(GameDM.APP_ID));
        gameDM.displayOrder = cursor.getInt(cursor.getColumnIndex("displayOrder"));
    }

    @Override
    public String getTableName() {
        return GameDM.TABLE_NAME;
    }

    @Override
    public ModelDM getModelInstance() {
        return new GameDM();
    }
}
