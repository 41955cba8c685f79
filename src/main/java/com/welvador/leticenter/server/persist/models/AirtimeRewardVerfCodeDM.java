/*
 * Holds a verification code and its consumed flag, and copies them to and from another instance or
 * a string-keyed map after the parent class handles its own fields in each direction.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class AirtimeRewardVerfCodeDM extends ServerDM {

    /**
     * Flag values 0 and 1; nothing here restricts isConsumed to them.
     */
    public static final int UNCONSUMED = 0;
    public static final int CONSUMED = 1;
    public static String VERIF_CODE = "verifCode";
    public static String IS_CONSUMED = "isConsumed";

    public String verifCode;
    public int isConsumed;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // A src of any other subclass throws ClassCastException after the parent fields are
        // already copied.
        AirtimeRewardVerfCodeDM airtimeRVCSrc = (AirtimeRewardVerfCodeDM) src;
        this.verifCode = airtimeRVCSrc.verifCode;
        this.isConsumed = airtimeRVCSrc.isConsumed;
    }

    @Override
    public int getType() {
        return PersistConstants.AIRTIMEREWARDVERFCODEDM_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        this.verifCode = (String) initMap.get(VERIF_CODE);
        // The flag must be a decimal string such as "1"; null or other text throws
        // NumberFormatException after verifCode has already been set.
        this.isConsumed = Integer.valueOf((String) initMap.get(IS_CONSUMED));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        result.put(VERIF_CODE, verifCode);
        result.put(IS_CONSUMED, isConsumed);
        return result;
    }

}
