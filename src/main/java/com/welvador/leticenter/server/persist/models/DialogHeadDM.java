/*
 * Holds a dialogue head record, a name and an image URL on top of the shared base fields, and
 * converts it to and from a string-keyed map for persistence. fromMap and toMap each run the base
 * step first, then add the two text fields under the keys NAME and IMAGE_URL.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class DialogHeadDM extends ServerDM {

    public static final String NAME = "name";
    public static final String IMAGE_URL = "imageUrl";

    public String name;
    public String imageUrl;

    public void copy(ServerDM _rhs){
        super.copy(_rhs);
        
        // Passing any other ServerDM subclass throws ClassCastException here, after super.copy has
        // already overwritten the base fields.
        DialogHeadDM __rhs = (DialogHeadDM)_rhs;
        name = __rhs.name;
        imageUrl = __rhs.imageUrl;
    }

    @Override
    public int getType() {
        return PersistConstants.DIALOGHEADDM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        name = (String)_initMap.get(NAME);
        imageUrl = (String)_initMap.get(IMAGE_URL);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        __map.put(NAME, name);
        __map.put(IMAGE_URL, imageUrl);
        return __map;
    }

    @Override
    public String toString(){
        return "dialogue head " + id;
    }
}
