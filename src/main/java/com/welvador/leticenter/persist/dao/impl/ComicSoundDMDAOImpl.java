/*
 * Converts comic sound records between ComicSoundDM and rows of its table, storing a name, a comic
 * id and a sound URL. Writing builds on the superclass's content values and reading fills the
 * inherited fields first, then the three sound columns by literal name.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.ComicSoundDMDAO;
import com.welvador.leticenter.persist.models.ComicSoundDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class ComicSoundDMDAOImpl extends AbstractDAOImpl implements ComicSoundDMDAO {
    @Override
    public ContentValues getModelContentValuesMap(ModelDM modelDM) {
        ContentValues contentValues = super.getModelContentValuesMap(modelDM);
        ComicSoundDM model = (ComicSoundDM) modelDM;
        // These literal keys must stay identical to the names used in readQueryResultsToModel and
        // to the table's columns.
        contentValues.put("name", model.name);
        contentValues.put("comicId", model.comicId);
        contentValues.put("soundUrl", model.soundUrl);
        return contentValues;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);
        ComicSoundDM comicSoundDM = (ComicSoundDM) model;
        // Lookups are by column name, so reading soundUrl before comicId is harmless even though
        // they were written in the other order.
        comicSoundDM.name = cursor.getString(cursor.getColumnIndex("name"));
        comicSoundDM.soundUrl = cursor.getString(cursor.getColumnIndex("soundUrl"));
        comicSoundDM.comicId = cursor.getInt(cursor.getColumnIndex("comicId"));
    }

    @Override
    public String getTableName() {
        return ComicSoundDM.TABLE_NAME;
    }

    @Override
    public ModelDM getModelInstance() {
        return new ComicSoundDM();
    }
}
