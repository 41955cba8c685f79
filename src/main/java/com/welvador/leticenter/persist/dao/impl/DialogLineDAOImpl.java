/*
 * Converts dialog line records between DialogLineDM and rows of its table. A line points to a
 * page, a panel and a dialog head, and carries its text, a duration, a display order and two sound
 * values. Writing adds these eight columns to the superclass's content values under literal names,
 * and reading fills the inherited fields first and then reads the same eight names back.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.DialogLineDAO;
import com.welvador.leticenter.persist.models.DialogLineDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class DialogLineDAOImpl extends AbstractDAOImpl implements DialogLineDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM modelDM) {
        ContentValues contentValues = super.getModelContentValuesMap(modelDM);
        DialogLineDM model = (DialogLineDM) modelDM;
        // Nothing ties these eight literal keys to the names read below at compile time, so any
        // rename has to be made in both methods and in the table.
        contentValues.put("comicPageId", model.comicPageId);
        contentValues.put("comicPanelId", model.comicPanelId);
        contentValues.put("dialogHeadId", model.dialogHeadId);
        contentValues.put("line", model.line);
        contentValues.put("duration", model.duration);
        contentValues.put("displayOrder", model.displayOrder);
        contentValues.put("soundOn", model.soundOn);
        contentValues.put("soundOff", model.soundOff);
        return contentValues;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);
        DialogLineDM dialogLineDM = (DialogLineDM) model;
        // Each field is located by column name on the cursor's current row, so the order of these
        // reads does not need to match the order of the puts above.
        dialogLineDM.comicPageId = cursor.getInt(cursor.getColumnIndex("comicPageId"));
        dialogLineDM.comicPanelId = cursor.getInt(cursor.getColumnIndex("comicPanelId"));
        dialogLineDM.dialogHeadId = cursor.getInt(cursor.getColumnIndex("dialogHeadId"));
        // line, soundOn and soundOff are read as strings; the ids, duration and displayOrder are
        // read as integers, matching how they are put above.
        dialogLineDM.line = cursor.getString(cursor.getColumnIndex("line"));
        dialogLineDM.duration= cursor.getInt(cursor.getColumnIndex("duration"));
        dialogLineDM.displayOrder = cursor.getInt(cursor.getColumnIndex("displayOrder"));
        dialogLineDM.soundOn = cursor.getString(cursor.getColumnIndex("soundOn"));
        dialogLineDM.soundOff = cursor.getString(cursor.getColumnIndex("soundOff"));
    }

    @Override
    public String getTableName() {
        return DialogLineDM.TABLE_NAME;
    }

    @Override
    public ModelDM getModelInstance() {
        return new DialogLineDM();
    }
}
