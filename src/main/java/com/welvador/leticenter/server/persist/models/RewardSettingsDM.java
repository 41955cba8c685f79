/*
 * Holds one setting, whether a reward dialog is shown, as an int flag meant to be HIDE (0) or SHOW
 * (1).
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class RewardSettingsDM extends ServerDM {

    public static String IS_RDIALOG_SHOW = "isRDialogShow";

    public static final int HIDE = 0;
    public static final int SHOW = 1;

    /**
     * Newly built objects default to SHOW. fromMap always overwrites it and throws if the key is
     * missing, so this default never applies to records loaded from a map.
     */
    public int isRDialogShow = 1;

    public void copy(ServerDM _rhs) {
        super.copy(_rhs);

        RewardSettingsDM __rhs = (RewardSettingsDM)_rhs;

        this.isRDialogShow = __rhs.isRDialogShow;
    }

    @Override
    public int getType() {
        return PersistConstants.REWARDSETTINGSDM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        isRDialogShow = Integer.valueOf((String)_initMap.get(IS_RDIALOG_SHOW));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        __map.put(IS_RDIALOG_SHOW, isRDialogShow);
        return __map;
    }
}
