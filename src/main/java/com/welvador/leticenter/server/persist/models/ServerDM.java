/*
 * Base for every persisted model: it owns the ID, creation time, display order and published flag,
 * and defines the map format that subclasses extend. Subclasses call super first in copy, fromMap
 * and toMap, then handle their own fields, and they supply getType, whose value toMap stores under
 * TYPE but fromMap never reads.
 */
package com.welvador.leticenter.server.persist.models;

import java.util.HashMap;
import java.util.Map;

public abstract class ServerDM {

    public static final String ID = "id";
    public static final String CREATED_DATE_TIME_STAMP = "createdDateTimeStamp";
    public static final String TYPE = "type";
    public static final String DISPLAY_ORDER = "displayOrder";
    public static final String PUBLISHED = "published";

    public static final int PUBLISHED_OFF = 0;
    public static final int PUBLISHED_ON = 1;

    public int id;
    /**
     * Set at construction to Unix time in whole seconds; for example, 1,700,000,000,123 ms divided
     * by 1000 gives 1,700,000,000.
     */
    public int createdDateTimeStamp = (int)(System.currentTimeMillis() / 1000L);
    public int displayOrder = 0;
    public int published = PUBLISHED_ON;

    public void copy(ServerDM _rhs) {
        this.id = _rhs.id;
        this.createdDateTimeStamp = _rhs.createdDateTimeStamp;
        this.displayOrder = _rhs.displayOrder;
        this.published = _rhs.published;
    }

    public abstract int getType();

    public void fromMap(Map<String, Object> _initMap) {
        // All four values must be decimal strings; a missing key throws NumberFormatException and
        // a non-String value throws ClassCastException.
        this.id = Integer.valueOf((String)_initMap.get(ID));
        this.createdDateTimeStamp = Integer.valueOf((String)_initMap.get(CREATED_DATE_TIME_STAMP));
        this.displayOrder = Integer.valueOf((String)_initMap.get(DISPLAY_ORDER));
        this.published = Integer.valueOf((String)_initMap.get(PUBLISHED));
    }

    public Map<String, Object> toMap() {
        Map<String, Object> __map = new HashMap<String, Object>();
        __map.put(ID, id);
        __map.put(CREATED_DATE_TIME_STAMP, createdDateTimeStamp);
        __map.put(TYPE, getType());
        __map.put(DISPLAY_ORDER, displayOrder);
        __map.put(PUBLISHED, published);
        return __map;
    }
}
