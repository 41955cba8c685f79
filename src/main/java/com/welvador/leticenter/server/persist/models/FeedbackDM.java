/*
 * Stores a feedback message with its text and a description of the sender's phone, and carries
 * both strings through the map format shared by all ServerDM subclasses, after the base fields.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class FeedbackDM extends ServerDM {
    public static String TEXT = "text";
    public static String PHONE_INFO = "phoneInfo";

    public String text;
    public String phoneInfo;

    public void copy(ServerDM _rhs){
        super.copy(_rhs);

        FeedbackDM __rhs = (FeedbackDM) _rhs;
        text = __rhs.text;
        phoneInfo = __rhs.phoneInfo;
    }

    @Override
    public int getType() {
        return PersistConstants.FEEDBACKM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        // Absent keys leave these text fields null rather than throwing; only the base fields read
        // in super.fromMap are required.
        text = (String)_initMap.get(TEXT);
        phoneInfo = (String)_initMap.get(PHONE_INFO);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        __map.put(TEXT, text);
        __map.put(PHONE_INFO, phoneInfo);
        return __map;
    }
}
