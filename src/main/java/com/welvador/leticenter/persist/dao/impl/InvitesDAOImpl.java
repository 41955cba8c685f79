/*
 * Converts invite records between InvitesDM and rows of its table: a destination number, a source
 * mobile operator id, a delivered count and a reward count. All keys are InvitesDM constants,
 * shared by the write and read paths, and the superclass handles its own part first in both.
 */
package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.dao.InvitesDAO;
import com.welvador.leticenter.persist.models.InvitesDM;
import com.welvador.leticenter.persist.models.ModelDM;

public class InvitesDAOImpl extends AbstractDAOImpl implements InvitesDAO {
	@Override
	public ContentValues getModelContentValuesMap(ModelDM modelDM) {
		ContentValues contentValues = super.getModelContentValuesMap(modelDM);
		InvitesDM model = (InvitesDM) modelDM;
		// destNumber is stored as text and read back with getString, so any leading zeros or
		// symbols in the number are kept as written.
		contentValues.put(InvitesDM.DEST_NUMBER,model.destNumber);
		contentValues.put(InvitesDM.SRC_MOBILE_OPERATOR_ID,model.srcMobileOperatorId);
		contentValues.put(InvitesDM.DELIVERED_COUNT,model.deliveredCount);
		contentValues.put(InvitesDM.REWARD_COUNT,model.rewardCount);
		return contentValues;
	}

	@Override
	public void readQueryResultsToModel(Cursor cursor, ModelDM model) throws StaleDataException {
		super.readQueryResultsToModel(cursor, model);
		InvitesDM destInvites = (InvitesDM) model;
		destInvites.destNumber = cursor.getString(cursor.getColumnIndex(InvitesDM.DEST_NUMBER));
		// The operator id and both counts are read as integers from the cursor's current row.
		destInvites.srcMobileOperatorId = cursor.getInt(cursor.getColumnIndex(InvitesDM.SRC_MOBILE_OPERATOR_ID));
		destInvites.deliveredCount = cursor.getInt(cursor.getColumnIndex(InvitesDM.DELIVERED_COUNT));
		destInvites.rewardCount = cursor.getInt(cursor.getColumnIndex(InvitesDM.REWARD_COUNT));
	}

	@Override
	public String getTableName() {
		return InvitesDM.TABLE_NAME;
	}

	@Override
	public ModelDM getModelInstance() {
		return new InvitesDM();
	}
}
