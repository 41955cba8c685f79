/*
 * Holds one issue of a comic: its parent comic id, cover, prices, page count, text, a rating with
 * a count for each of five levels, push timing in seconds and a bgSound value. copy, fromMap and
 * toMap all call the parent first and then walk the same sixteen fields in the same order, so a
 * field added here must be added to all three. fromMap parses the numeric fields from strings,
 * while toMap writes them back as boxed numbers.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class ComicIssueDM extends ServerDM {

    /**
     * Keys for the map form. Some are final and some are plain statics, and a plain static can be
     * reassigned, which changes the key for both reading and writing.
     */
    public static final String COMIC_ID = "comicID";
    public static final String COVER_IMAGE_URL = "coverImageUrl";
    public static final String PRICE = "price";
    public static final String PRICE_PER_PAGE = "pricePerPage";
    public static final String RATING = "rating";
    public static final String RATING1COUNT = "rating1Count";
    public static final String RATING2COUNT = "rating2Count";
    public static final String RATING3COUNT = "rating3Count";
    public static final String RATING4COUNT = "rating4Count";
    public static final String RATING5COUNT = "rating5Count";
    public static String PAGE_COUNT = "pageCount";
    public static String NAME = "name";
    public static String DESCRIPTION = "description";
    public static String PUSH_PERIOD_SECONDS = "pushPeriodSeconds";
    public static String LAST_PUSH_DATE_TIME_SECONDS = "lastPushDateTimeSeconds";
    public static final String BG_SOUND = "bgSound";

    /**
     * Plain int id of the comic this issue belongs to; it is stored under the key "comicID".
     */
    public int comicID;
    public String coverImageUrl;
    public double price;
    public double pricePerPage;
    public int pageCount;
    public String name;
    public String description;

    /**
     * Explicit zero defaults, the same as Java's own, so an issue built without fromMap starts
     * with no ratings; fromMap overwrites all six.
     */
    public int rating = 0;
    public int rating1Count = 0;
    public int rating2Count = 0;
    public int rating3Count = 0;
    public int rating4Count = 0;
    public int rating5Count = 0;

    /**
     * Both are whole seconds held in int, so fromMap rejects any value above 2147483647 with
     * NumberFormatException.
     */
    public int pushPeriodSeconds;
    public int lastPushDateTimeSeconds;
    public int bgSound;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // Throws ClassCastException for any other subclass, after the parent fields are already
        // copied.
        ComicIssueDM comicIssueSrc = (ComicIssueDM) src;

        this.comicID = comicIssueSrc.comicID;
        this.coverImageUrl = comicIssueSrc.coverImageUrl;
        this.price = comicIssueSrc.price;
        this.pricePerPage = comicIssueSrc.pricePerPage;
        this.pageCount = comicIssueSrc.pageCount;
        this.name = comicIssueSrc.name;
        this.description = comicIssueSrc.description;
        this.rating = comicIssueSrc.rating;
        this.rating1Count = comicIssueSrc.rating1Count;
        this.rating2Count = comicIssueSrc.rating2Count;
        this.rating3Count = comicIssueSrc.rating3Count;
        this.rating4Count = comicIssueSrc.rating4Count;
        this.rating5Count = comicIssueSrc.rating5Count;
        this.pushPeriodSeconds = comicIssueSrc.pushPeriodSeconds;
        this.lastPushDateTimeSeconds = comicIssueSrc.lastPushDateTimeSeconds;
        this.bgSound = comicIssueSrc.bgSound;
    }

    @Override
    public int getType() {
        return PersistConstants.COMICISSUEDM_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        // Integer fields need decimal strings, and a failure here leaves every later field
        // unchanged while earlier ones keep their new values.
        this.comicID = Integer.valueOf((String) initMap.get(COMIC_ID));
        this.coverImageUrl = (String) initMap.get(COVER_IMAGE_URL);
        // Prices need strings Double.valueOf accepts, such as "2.5". A missing price key throws
        // NullPointerException rather than NumberFormatException, because Double.valueOf rejects
        // null that way.
        this.price = Double.valueOf((String) initMap.get(PRICE));
        this.pricePerPage = Double.valueOf((String) initMap.get(PRICE_PER_PAGE));
        this.pageCount = Integer.valueOf((String) initMap.get(PAGE_COUNT));
        this.name = (String) initMap.get(NAME);
        this.description = (String) initMap.get(DESCRIPTION);
        this.rating = Integer.valueOf((String) initMap.get(RATING));
        this.rating1Count = Integer.valueOf((String) initMap.get(RATING1COUNT));
        this.rating2Count = Integer.valueOf((String) initMap.get(RATING2COUNT));
        this.rating3Count = Integer.valueOf((String) initMap.get(RATING3COUNT));
        this.rating4Count = Integer.valueOf((String) initMap.get(RATING4COUNT));
        this.rating5Count = Integer.valueOf((String) initMap.get(RATING5COUNT));
        this.pushPeriodSeconds = Integer.valueOf((String) initMap.get(PUSH_PERIOD_SECONDS));
        this.lastPushDateTimeSeconds = Integer.valueOf((String) initMap.get(LAST_PUSH_DATE_TIME_SECONDS));
        this.bgSound = Integer.valueOf((String) initMap.get(BG_SOUND));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        result.put(COMIC_ID, comicID);
        result.put(COVER_IMAGE_URL, coverImageUrl);
        // Prices go in as boxed Double and the integer fields as boxed Integer.
        result.put(PRICE, price);
        result.put(PRICE_PER_PAGE, pricePerPage);
        result.put(PAGE_COUNT, pageCount);
        result.put(NAME, name);
        result.put(DESCRIPTION, description);
        result.put(RATING, rating);
        result.put(RATING1COUNT, rating1Count);
        result.put(RATING2COUNT, rating2Count);
        result.put(RATING3COUNT, rating3Count);
        result.put(RATING4COUNT, rating4Count);
        result.put(RATING5COUNT, rating5Count);
        result.put(PUSH_PERIOD_SECONDS, pushPeriodSeconds);
        result.put(LAST_PUSH_DATE_TIME_SECONDS, lastPushDateTimeSeconds);
        result.put(BG_SOUND, bgSound);
        return result;
    }

    @Override
    public String toString() {
        // Labels the issue by id only, e.g. "comic issue 7".
        return "comic issue " + this.id;
    }

}
