/*
 * Converts reader settings between SettingsDM and rows of its table: a reader mode and three
 * integer flags covering background music and two dialogs. Keys come from SettingsDM constants in
 * both directions, and the superclass handles its own part first on both the write and the read
 * path.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.SettingsDAO;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.SettingsDM;

public class SettingsDAOImpl extends AbstractDAOImpl implements SettingsDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM modelDM) {
        ContentValues contentValues = super.getModelContentValuesMap(modelDM);
        SettingsDM model = (SettingsDM) modelDM;
        contentValues.put(SettingsDM.READER_MODE, model.readerMode);
        // The model field renderBackgroundMusicFlag is stored under READER_BACKGROUND_MUSIC_FLAG
        // and read back from the same key below, so renaming one side alone breaks the round trip.
        contentValues.put(SettingsDM.READER_BACKGROUND_MUSIC_FLAG, model.renderBackgroundMusicFlag);
        contentValues.put(SettingsDM.IS_RDIALOG_SHOW, model.isRDialogShow);
        contentValues.put(SettingsDM.IS_WELCOME_DIALOG_SHOW, model.isWelcomeDialogShow);
        return contentValues;
    }

    @Override
    public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(cursor, model);
        SettingsDM settingsDM = (SettingsDM) model;
        // All four settings, including the flags, are read with getInt, so they come back as
        // integer values rather than booleans.
        settingsDM.readerMode = cursor.getInt(cursor.getColumnIndex(SettingsDM.READER_MODE));
        settingsDM.renderBackgroundMusicFlag = cursor.getInt(cursor.getColumnIndex(SettingsDM.READER_BACKGROUND_MUSIC_FLAG));
        settingsDM.isRDialogShow = cursor.getInt(cursor.getColumnIndex(SettingsDM.IS_RDIALOG_SHOW));
        settingsDM.isWelcomeDialogShow = cursor.getInt(cursor.getColumnIndex(SettingsDM.IS_WELCOME_DIALOG_SHOW));


    }

    @Override
    public String getTableName() {
        return SettingsDM.TABLE_NAME;
    }

    @Override
    public ModelDM getModelInstance() {
        return new SettingsDM();
    }
}
