/*
 * Describes a comic by name, description, cover image URL and three share-button actions, all held
 * as strings. copy, fromMap and toMap call the parent first and then handle these six fields under
 * the key constants. toString labels the object by its inherited id.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class ComicDM extends ServerDM {

    public static String NAME = "name";
    public static String DESCRIPTION = "description";
    public static String COVER_IMAGE_URL = "coverImageUrl";
    public static String FB_BUTTON_ACTION = "fbButtonAction";
    public static String TWIT_BUTTON_ACTION = "twitButtonAction";
    public static String SMS_BUTTON_ACTION = "smsButtonAction";
    public String name;
    public String description;
    public String coverImageUrl;
    public String fbButtonAction;
    public String twitButtonAction;
    public String smsButtonAction;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // Fails with ClassCastException when src is not a ComicDM, after the parent fields have
        // already been overwritten.
        ComicDM comicSrc = (ComicDM) src;

        this.name = comicSrc.name;
        this.description = comicSrc.description;
        this.coverImageUrl = comicSrc.coverImageUrl;
        this.fbButtonAction = comicSrc.fbButtonAction;
        this.twitButtonAction = comicSrc.twitButtonAction;
        this.smsButtonAction = comicSrc.smsButtonAction;
    }

    @Override
    public int getType() {
        return PersistConstants.COMICDM_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        // Each value is cast straight to String with no parsing. A missing key sets the field to
        // null, and a non-String value throws ClassCastException.
        this.name = (String) initMap.get(NAME);
        this.description = (String) initMap.get(DESCRIPTION);
        this.coverImageUrl = (String) initMap.get(COVER_IMAGE_URL);
        this.fbButtonAction = (String) initMap.get(FB_BUTTON_ACTION);
        this.twitButtonAction = (String) initMap.get(TWIT_BUTTON_ACTION);
        this.smsButtonAction = (String) initMap.get(SMS_BUTTON_ACTION);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        // Strings go back under the same keys fromMap reads, so null fields are written as null
        // entries.
        result.put(NAME, name);
        result.put(DESCRIPTION, description);
        result.put(COVER_IMAGE_URL, coverImageUrl);
        result.put(FB_BUTTON_ACTION, fbButtonAction);
        result.put(TWIT_BUTTON_ACTION, twitButtonAction);
        result.put(SMS_BUTTON_ACTION, smsButtonAction);
        return result;
    }

    @Override
    public String toString() {
        // Uses only the id, e.g. "comic 12", so two comics with the same id print alike.
        return "comic " + this.id;
    }

}
