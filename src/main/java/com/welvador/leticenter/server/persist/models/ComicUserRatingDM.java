/*
 * Stores one user's rating of one issue as three int fields, which copy, fromMap and toMap handle
 * after the parent class handles its own.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class ComicUserRatingDM extends ServerDM {

    public static final String USER_ID = "userId";
    public static final String ISSUE_ID = "issueId";
    public static final String RATING = "rating";
    public int userId;
    public int issueId;
    public int rating;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // Throws ClassCastException for any other subclass, after the parent fields are already
        // copied.
        ComicUserRatingDM ratingSrc = (ComicUserRatingDM) src;
        this.userId = ratingSrc.userId;
        this.issueId = ratingSrc.issueId;
        this.rating = ratingSrc.rating;
    }

    @Override
    public int getType() {
        return PersistConstants.COMICUSERRATINGM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        this.userId = Integer.valueOf((String) initMap.get(USER_ID));
        this.issueId = Integer.valueOf((String) initMap.get(ISSUE_ID));
        // The rating is parsed without a range check, so any int string such as "7" is stored as
        // is.
        this.rating = Integer.valueOf((String) initMap.get(RATING));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        // Written back as boxed Integer values, not the strings fromMap reads.
        result.put(USER_ID, userId);
        result.put(ISSUE_ID, issueId);
        result.put(RATING, rating);
        return result;
    }

}
