/*
 * Links a partner to a comic by their two numeric IDs and writes them to the map alongside the
 * base fields.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class PartnerComicM extends ServerDM {
    public static String PARTNER_ID = "partnerID";
    public static String COMIC_ID = "comicID";

    public int partnerID;
    public int comicID;

    public void copy(ServerDM _rhs){
        super.copy(_rhs);

        PartnerComicM __rhs = (PartnerComicM)_rhs;
        partnerID = __rhs.partnerID;
        comicID = __rhs.comicID;
    }

    @Override
    public int getType() {
        return PersistConstants.PARTNERCOMICM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        // Unlike most models here, these two values must already be Integer objects, not strings:
        // a missing key throws NullPointerException on unboxing, and a String value throws
        // ClassCastException.
        partnerID = (Integer)_initMap.get(PARTNER_ID);
        comicID = (Integer)_initMap.get(COMIC_ID);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        // Written as Integer, the same type fromMap expects for these two keys.
        __map.put(PARTNER_ID, partnerID);
        __map.put(COMIC_ID, comicID);
        return __map;
    }
}
