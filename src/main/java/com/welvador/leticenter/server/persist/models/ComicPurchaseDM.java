/*
 * Records that a user bought a comic issue and when, as three int fields that copy, fromMap and
 * toMap pass on after the parent has handled its own.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class ComicPurchaseDM extends ServerDM {

    public static String COMIC_ISSUE_ID = "comicIssueID";
    public static String USER_ID = "userID";
    public static String TIME_OF_PURCHASE = "timeOfPurchase";
    public int comicIssueID;
    public int userID;
    /**
     * Purchase time held as an int, so values read by fromMap must fit in 32 bits.
     */
    public int timeOfPurchase;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // Throws ClassCastException for any other subclass, after the parent fields are already
        // copied.
        ComicPurchaseDM comicPurchaseSrc = (ComicPurchaseDM) src;

        this.comicIssueID = comicPurchaseSrc.comicIssueID;
        this.userID = comicPurchaseSrc.userID;
        this.timeOfPurchase = comicPurchaseSrc.timeOfPurchase;
    }

    @Override
    public int getType() {
        return PersistConstants.COMICPURCHASEDM_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        // All three must be decimal strings; if one fails with NumberFormatException, the fields
        // read before it keep their new values.
        this.comicIssueID = Integer.valueOf((String) initMap.get(COMIC_ISSUE_ID));
        this.userID = Integer.valueOf((String) initMap.get(USER_ID));
        this.timeOfPurchase = Integer.valueOf((String) initMap.get(TIME_OF_PURCHASE));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        result.put(COMIC_ISSUE_ID, comicIssueID);
        result.put(USER_ID, userID);
        result.put(TIME_OF_PURCHASE, timeOfPurchase);
        return result;
    }

    @Override
    public String toString() {
        // Label by id only, e.g. "comic purchase 5".
        return "comic purchase " + this.id;
    }

}
