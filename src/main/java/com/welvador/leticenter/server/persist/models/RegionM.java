/*
 * Holds a named region with a numeric owner ID, copying and mapping these two fields after the
 * shared ServerDM ones.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class RegionM extends ServerDM {

    public static String NAME = "name";
    public static String OWNER_ID = "ownerId";

    public String name;
    public int ownerId;

    public void copy(ServerDM _rhs){
        super.copy(_rhs);

        RegionM __rhs = (RegionM)_rhs;
        name = __rhs.name;
        ownerId = __rhs.ownerId;
    }

    @Override
    public int getType() {
        return PersistConstants.REGIONDM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        name = (String)_initMap.get(NAME);
        // ownerId must be a decimal string: "42" becomes 42, while a missing key or text such as
        // "4a" throws NumberFormatException. The name may be absent and then stays null.
        ownerId = Integer.valueOf((String)_initMap.get(OWNER_ID));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        __map.put(NAME, name);
        __map.put(OWNER_ID, ownerId);
        return __map;
    }
}
