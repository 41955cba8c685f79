/*
 * Holds the texts for a Twitter share entry: site, title, image source, description, and the name,
 * URL and ID of the Google Play app. All seven are plain strings, so copy, fromMap and toMap move
 * them unchanged after the base fields handled by ServerDM.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class TwitterShareDM extends ServerDM {
    /**
     * These keys are snake case, unlike the camelCase keys of the other models, and maps given to
     * fromMap must use exactly these names.
     */
    public static String SITE = "site";
    public static String TITLE = "title";
    public static String IMAGE_SRC = "image_src";
    public static String NAME_GOOGLEPLAY = "name_googleplay";
    public static String URL_GOOGLEPLAY = "url_googleplay";
    public static String ID_GOOGLEPLAY = "id_googleplay";
    public static String DESCRIPTION = "description";

    public String site;
    public String title;
    public String image_src;
    public String name_googleplay;
    public String url_googleplay;
    public String id_googleplay;
    public String description;

    @Override
    public void copy(ServerDM _rhs) {
        super.copy(_rhs);

        TwitterShareDM __rhs = (TwitterShareDM)_rhs;
        site = __rhs.site;
        title = __rhs.title;
        image_src = __rhs.image_src;
        name_googleplay = __rhs.name_googleplay;
        url_googleplay = __rhs.url_googleplay;
        id_googleplay = __rhs.id_googleplay;
        description = __rhs.description;
    }

    @Override
    public int getType() {
        return PersistConstants.TWITTERSHAREDM_TYPE;
    }

    /**
     * Overrides ServerDM.fromMap even without the annotation. Missing keys leave the strings null,
     * while the base fields are still required.
     */
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        site = (String)_initMap.get(SITE);
        title = (String)_initMap.get(TITLE);
        image_src = (String)_initMap.get(IMAGE_SRC);
        name_googleplay = (String)_initMap.get(NAME_GOOGLEPLAY);
        url_googleplay = (String)_initMap.get(URL_GOOGLEPLAY);
        id_googleplay = (String)_initMap.get(ID_GOOGLEPLAY);
        description = (String)_initMap.get(DESCRIPTION);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        // Null fields are put as null values, so every key is present in the result.
        __map.put(SITE, site);
        __map.put(TITLE, title);
        __map.put(IMAGE_SRC, image_src);
        __map.put(NAME_GOOGLEPLAY, name_googleplay);
        __map.put(URL_GOOGLEPLAY, url_googleplay);
        __map.put(ID_GOOGLEPLAY, id_googleplay);
        __map.put(DESCRIPTION, description);
        return __map;
    }
}
