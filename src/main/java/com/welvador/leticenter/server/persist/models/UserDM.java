/*
 * Represents a user with a name, phone number, email, push registration ID and IMEI, all strings.
 * copy, fromMap and toMap extend the ServerDM versions with these five fields, so a user map
 * carries the base numeric fields plus these texts.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class UserDM extends ServerDM {

    public static String NAME = "name";
    public static String PHONE_NUMBER = "phoneNumber";
    public static String EMAIL = "email";
    public static String PUSH_REGISTRATION_ID = "pushRegistrationID";
    public static String IMEI = "imei";

    public String name;
    public String phoneNumber;
    public String email;
    public String pushRegistrationID;
    public String imei;

    @Override
    public void copy(ServerDM _rhs) {
        super.copy(_rhs);

        // A non-UserDM source throws ClassCastException here, after super.copy has already
        // overwritten the base fields.
        UserDM __rhs = (UserDM)_rhs;
        name = __rhs.name;
        phoneNumber = __rhs.phoneNumber;
        email = __rhs.email;
        pushRegistrationID = __rhs.pushRegistrationID;
        imei = __rhs.imei;
    }

    @Override
    public int getType() {
        return PersistConstants.USERDM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        // All five keys are optional; an absent key leaves its field null.
        name = (String)_initMap.get(NAME);
        phoneNumber = (String)_initMap.get(PHONE_NUMBER);
        email = (String)_initMap.get(EMAIL);
        pushRegistrationID = (String)_initMap.get(PUSH_REGISTRATION_ID);
        imei = (String)_initMap.get(IMEI);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        __map.put(NAME, name);
        __map.put(PHONE_NUMBER, phoneNumber);
        __map.put(EMAIL, email);
        __map.put(PUSH_REGISTRATION_ID, pushRegistrationID);
        __map.put(IMEI, imei);
        return __map;
    }

    @Override
    public String toString() {
        // Shows the name, not the ID; a user without a name prints as "user: null".
        return "user: " + name;
    }
}
