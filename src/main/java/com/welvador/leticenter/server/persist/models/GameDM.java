/*
 * Describes a game entry: text fields for title, description, cover image, download link and app
 * ID, plus a numeric platform and owner. The platform is meant to hold the DROID_GAME or
 * WINDOWS_GAME code, but neither copy nor fromMap checks it, so any int passes through. Like the
 * other models, it lets ServerDM handle the shared fields before it copies, reads or writes its
 * own.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class GameDM extends ServerDM {

    public static String TITLE = "title";
    public static String DESCRIPTION = "description";
    public static String COVER_IMAGE = "coverImage";
    public static String DOWNLOAD_LINK = "downloadLink";
    public static String PLATFORM = "platform";
    public static String OWNER_ID = "ownerId";
    public static String APP_ID = "appId";

    /**
     * The listed platform codes start at 1, so with NO_OF_PLATFORMS equal to 2 they run from 1 to
     * NO_OF_PLATFORMS.
     */
    public static int DROID_GAME = 1;
    public static int WINDOWS_GAME = 2;

    public static final int NO_OF_PLATFORMS = 2;

    public String title;
    public String description;
    public String coverImage;
    public String downloadLink;
    public String appId;
    public int platform;
    public int ownerId;

    public void copy(ServerDM _rhs) {
        super.copy(_rhs);

        GameDM __rhs = (GameDM)_rhs;
        title = __rhs.title;
        description = __rhs.description;
        coverImage = __rhs.coverImage;
        downloadLink = __rhs.downloadLink;
        appId = __rhs.appId;
        platform = __rhs.platform;
        ownerId = __rhs.ownerId;
    }

    @Override
    public int getType() {
        return PersistConstants.GAMEDM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> _initMap) {
        super.fromMap(_initMap);
        // The text fields give null for a missing key. Platform and owner, like the base fields,
        // must be decimal strings, or this throws.
        title = (String)_initMap.get(TITLE);
        description = (String)_initMap.get(DESCRIPTION);
        coverImage = (String)_initMap.get(COVER_IMAGE);
        downloadLink = (String)_initMap.get(DOWNLOAD_LINK);
        appId = (String)_initMap.get(APP_ID);
        platform = Integer.valueOf((String)_initMap.get(PLATFORM));
        ownerId = Integer.valueOf((String)_initMap.get(OWNER_ID));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> __map = super.toMap();
        __map.put(TITLE, title);
        __map.put(DESCRIPTION, description);
        __map.put(COVER_IMAGE, coverImage);
        __map.put(DOWNLOAD_LINK, downloadLink);
        __map.put(APP_ID, appId);
        // platform and ownerId are stored as boxed Integer objects, not the decimal strings
        // fromMap parses.
        __map.put(PLATFORM, platform);
        __map.put(OWNER_ID, ownerId);
        return __map;
    }
}
