/*
 * Holds one airtime record (serial, secured serial, operator id, consumed flag and amount) and
 * moves it between objects and string-keyed maps. copy, fromMap and toMap each let the parent
 * handle its own fields first, then handle the five fields here. Reading and writing both use the
 * public key constants, so they share the same names. The nested MobileOperator enum lists two
 * operators with their USSD and SMS top-up codes and looks them up by numeric id.
 */
package com.welvador.leticenter.server.persist.models;

import android.util.SparseArray;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class AirtimeDM extends ServerDM {

    /**
     * Flag values 0 and 1; nothing in this class checks that isConsumed holds one of them.
     */
    public static final int UNCONSUMED = 0;
    public static final int CONSUMED = 1;
    /**
     * Map keys shared by fromMap and toMap; they are not final, so reassigning one changes the key
     * both methods use.
     */
    public static String AIRTIME_SERIAL_NUMBER = "airtimeSerialNumber";
    public static String SECURED_SERIAL = "securedSerial";
    public static String MOBILE_OPERATOR_ID = "mobileOperatorID";
    public static String IS_CONSUMED = "isConsumed";
    public static String AMOUNT = "amount";

    public String airtimeSerialNumber;
    public String securedSerial;
    public int mobileOperatorID;
    public int isConsumed;
    public int amount;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // Throws ClassCastException if src is any other ServerDM subclass, and by then the parent
        // fields have already been copied.
        AirtimeDM airtimeSrc = (AirtimeDM) src;
        this.airtimeSerialNumber = airtimeSrc.airtimeSerialNumber;
        this.securedSerial = airtimeSrc.securedSerial;
        this.mobileOperatorID = airtimeSrc.mobileOperatorID;
        this.isConsumed = airtimeSrc.isConsumed;
        this.amount = airtimeSrc.amount;
    }

    @Override
    public int getType() {
        return PersistConstants.AIRTIMEDM_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        this.airtimeSerialNumber = (String) initMap.get(AIRTIME_SERIAL_NUMBER);
        this.securedSerial = (String) initMap.get(SECURED_SERIAL);
        // Numeric values must arrive as decimal strings, so "500" becomes 500. A missing key or
        // non-numeric text makes Integer.valueOf throw NumberFormatException, and a non-String
        // value throws ClassCastException.
        this.mobileOperatorID = Integer.valueOf((String) initMap.get(MOBILE_OPERATOR_ID));
        this.isConsumed = Integer.valueOf((String) initMap.get(IS_CONSUMED));
        this.amount = Integer.valueOf((String) initMap.get(AMOUNT));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        result.put(AIRTIME_SERIAL_NUMBER, airtimeSerialNumber);
        result.put(SECURED_SERIAL, securedSerial);
        // The numbers go in as boxed Integer values, not as the strings fromMap parses.
        result.put(MOBILE_OPERATOR_ID, mobileOperatorID);
        result.put(IS_CONSUMED, isConsumed);
        result.put(AMOUNT, amount);
        return result;
    }


    public enum MobileOperator {
        SAFARICOM(1, "Safaricom", "Kenya", "images/safaricom.jpg", "*141*", "141"),
        AIRTEL_KE(2, "Airtel Kenya", "Kenya", "images/airtel.png", "*133*", "133");

        int id;
        String name;
        String country;
        String logo;
        String ussdTopUpCode;
        String smsTopUpNumber;

        MobileOperator(int id, String name, String country, String logo, String ussdTopUpCode, String smsTopUpNumber) {
            this.id = id;
            this.name = name;
            this.country = country;
            this.logo = logo;
            this.ussdTopUpCode = ussdTopUpCode;
            this.smsTopUpNumber = smsTopUpNumber;
        }

        /**
         * Lookup table from operator id to constant, filled once by the static block below. The
         * block runs after all enum constants exist, because the constants are initialised first.
         */
        private static SparseArray<MobileOperator> map = new SparseArray<MobileOperator>();
        static {
            for(MobileOperator mo:MobileOperator.values()) {
                map.put(mo.id, mo);
            }
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCountry() {
            return country;
        }

        public String getLogo() {
            return logo;
        }

        public String getUssdTopUpCode() {
            return ussdTopUpCode;
        }

        public String getSmsTopUpNumber() {
            return smsTopUpNumber;
        }

        /**
         * An int overload beside the generated valueOf(String): 2 returns AIRTEL_KE, and an id not
         * in the table returns null instead of throwing.
         */
        public static MobileOperator valueOf(int mobileOperatorId) {
            return map.get(mobileOperatorId);
        }

        /**
         * Returns the display name, so lists and string joins show "Safaricom" rather than the
         * constant name SAFARICOM.
         */
        @Override
        public String toString() {
            return this.getName();
        }
    }
}
