/*
 * Holds one comic page: its issue id, cover image URL, panel and dialogue counts, and a lock
 * state. New objects start locked. fromMap, copy and toMap each let the parent handle its fields
 * before reading, copying or writing these five.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class ComicPageDM extends ServerDM {
    /**
     * Note the order: locked is 0 and unlocked is 1, so a zero from the map or a fresh object
     * means locked.
     */
    public static final int LOCKED_ON = 0;
    public static final int LOCKED_OFF = 1;
    public static String COMIC_ISSUE_ID = "comicIssueID";
    public static String COVER_IMAGE_URL = "coverImageUrl";
    public static String PANEL_COUNT = "panelCount";
    public static String DIALOGUE_COUNT = "dialogueCount";
    public static String LOCKED = "locked";

    public int comicIssueID;
    public String coverImageUrl;
    public int panelCount;
    public int dialogueCount;
    /**
     * Starts as LOCKED_ON, so a page built without data stays locked until fromMap or copy sets
     * it.
     */
    public int locked = LOCKED_ON;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // A src of another subclass throws ClassCastException once the parent fields are already
        // copied.
        ComicPageDM comicPageSrc = (ComicPageDM) src;

        this.comicIssueID = comicPageSrc.comicIssueID;
        this.coverImageUrl = comicPageSrc.coverImageUrl;
        this.panelCount = comicPageSrc.panelCount;
        this.dialogueCount = comicPageSrc.dialogueCount;
        this.locked = comicPageSrc.locked;
    }

    @Override
    public int getType() {
        return PersistConstants.COMICPAGEDM_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        this.comicIssueID = Integer.valueOf((String) initMap.get(COMIC_ISSUE_ID));
        this.coverImageUrl = (String) initMap.get(COVER_IMAGE_URL);
        this.panelCount = Integer.valueOf((String) initMap.get(PANEL_COUNT));
        this.dialogueCount = Integer.valueOf((String) initMap.get(DIALOGUE_COUNT));
        // The lock value is parsed as-is, so any integer is accepted, not only 0 or 1.
        this.locked = Integer.valueOf((String) initMap.get(LOCKED));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        result.put(COMIC_ISSUE_ID, comicIssueID);
        result.put(COVER_IMAGE_URL, coverImageUrl);
        result.put(PANEL_COUNT, panelCount);
        result.put(DIALOGUE_COUNT, dialogueCount);
        result.put(LOCKED, locked);
        return result;
    }

    @Override
    public String toString() {
        // Prints as "comic page " plus the inherited id.
        return "comic page " + this.id;
    }

}
