/*
 * Holds one panel of a comic page (its page id and image URL) and copies or converts them
 * alongside the parent class fields.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class ComicPanelDM extends ServerDM {

    public static final String COMIC_PAGE_ID = "comicPageID";
    public static final String IMAGE_URL = "imageUrl";

    public int comicPageID;
    public String imageUrl;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // Throws ClassCastException if src is not a ComicPanelDM, after the parent fields are
        // copied.
        ComicPanelDM comicPanelSrc = (ComicPanelDM) src;

        this.comicPageID = comicPanelSrc.comicPageID;
        this.imageUrl = comicPanelSrc.imageUrl;
    }

    @Override
    public int getType() {
        return PersistConstants.COMICPANELDM_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        // The page id must be a decimal string; null or other text throws NumberFormatException
        // before imageUrl is set.
        this.comicPageID = Integer.valueOf((String) initMap.get(COMIC_PAGE_ID));
        this.imageUrl = (String) initMap.get(IMAGE_URL);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        result.put(COMIC_PAGE_ID, comicPageID);
        result.put(IMAGE_URL, imageUrl);
        return result;
    }

    @Override
    public String toString() {
        // Shows only the id, e.g. "comic panel 3".
        return "comic panel " + this.id;
    }

}
