/*
 * Records an invite sent to a destination phone number, with the sender's mobile operator ID and
 * counters for deliveries and rewards. Its map form adds these four fields to the base fields; the
 * three numeric ones must be decimal strings when read but are written back as Integer values.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class InvitesDM extends ServerDM {

    public static String DEST_NUMBER = "destNumber";
    public static String SRC_MOBILE_OPERATOR_ID = "srcMobileOperatorID";
    public static String DELIVERED_COUNT = "deliveredCount";
    public static String REWARD_COUNT = "rewardCount";

    public String destNumber;
    public int srcMobileOperatorID;
    public int deliveredCount;
    public int rewardCount;

    public void copy(ServerDM _rhs){
        super.copy(_rhs);

        // Only an InvitesDM source works; the cast throws ClassCastException for any other
        // subclass.
        InvitesDM __rhs = (InvitesDM)_rhs;
        destNumber = __rhs.destNumber;
        srcMobileOperatorID = __rhs.srcMobileOperatorID;
        deliveredCount = __rhs.deliveredCount;
        rewardCount = __rhs.rewardCount;
    }

    @Override
    public int getType() {
        return PersistConstants.INVITESDM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        destNumber = (String)_initMap.get(DEST_NUMBER);
        // Each of these three lines throws NumberFormatException when its key is missing, since
        // Integer.valueOf then receives null.
        srcMobileOperatorID = Integer.valueOf((String)_initMap.get(SRC_MOBILE_OPERATOR_ID));
        deliveredCount = Integer.valueOf((String)_initMap.get(DELIVERED_COUNT));
        rewardCount = Integer.valueOf((String)_initMap.get(REWARD_COUNT));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        __map.put(DEST_NUMBER, destNumber);
        __map.put(SRC_MOBILE_OPERATOR_ID, srcMobileOperatorID);
        __map.put(DELIVERED_COUNT, deliveredCount);
        __map.put(REWARD_COUNT, rewardCount);
        return __map;
    }
}
