/*
 * Links a comic to a region by their two int ids, copying them between objects or to and from a
 * map after the parent fields.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class ComicRegionDM extends ServerDM {

    public static String COMIC_ID = "comicID";
    public static String REGION_ID = "regionID";

    public int comicID;
    public int regionID;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        ComicRegionDM regionSrc = (ComicRegionDM) src;
        this.comicID = regionSrc.comicID;
        this.regionID = regionSrc.regionID;
    }

    @Override
    public int getType() {
        return PersistConstants.COMICREGIONDM_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        // Unlike the other models, these values must already be Integer objects. A String such as
        // "3" throws ClassCastException, and a missing key throws NullPointerException on
        // unboxing.
        this.comicID = (Integer) initMap.get(COMIC_ID);
        this.regionID = (Integer) initMap.get(REGION_ID);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        // Written as boxed Integer, the same form fromMap casts back.
        result.put(COMIC_ID, this.comicID);
        result.put(REGION_ID, this.regionID);
        return result;
    }

}
