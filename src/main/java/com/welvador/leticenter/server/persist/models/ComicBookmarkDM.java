/*
 * Stores a bookmark tying a user to a comic, an issue and a page, plus a flag for the next page
 * having been pushed. copy, fromMap and toMap each run the parent's version first and then handle
 * these five int fields in the same order. A field added here has to be added to all three.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class ComicBookmarkDM extends ServerDM {

    /**
     * Only the set value is named; a fresh object holds 0 in every int field until copy or fromMap
     * fills it.
     */
    public static final int PUSHED = 1;
    public static final String USER_ID = "userId";
    public static final String COMIC_ID = "comicId";
    public static final String COMIC_ISSUE_ID = "comicIssueId";
    public static final String COMIC_PAGE_ID = "comicPageId";
    public static final String NXT_PAGE_PUSHED = "nxtPagePushed";
    public int userId;
    public int comicId;
    public int comicIssueId;
    public int comicPageId;
    public int nxtPagePushed;

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        // Throws ClassCastException if src is not a ComicBookmarkDM, after the parent fields have
        // been overwritten.
        ComicBookmarkDM bookmarkSrc = (ComicBookmarkDM) src;
        this.userId = bookmarkSrc.userId;
        this.comicId = bookmarkSrc.comicId;
        this.comicIssueId = bookmarkSrc.comicIssueId;
        this.comicPageId = bookmarkSrc.comicPageId;
        this.nxtPagePushed = bookmarkSrc.nxtPagePushed;
    }

    @Override
    public int getType() {
        return PersistConstants.COMICBOOKMARKM_TYPE;
    }

    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        // Every field is parsed from a decimal string, so "42" gives 42. A missing key or
        // non-numeric text throws NumberFormatException and leaves the fields after it unchanged.
        this.userId = Integer.valueOf((String) initMap.get(USER_ID));
        this.comicId = Integer.valueOf((String) initMap.get(COMIC_ID));
        this.comicIssueId = Integer.valueOf((String) initMap.get(COMIC_ISSUE_ID));
        this.comicPageId = Integer.valueOf((String) initMap.get(COMIC_PAGE_ID));
        this.nxtPagePushed = Integer.valueOf((String) initMap.get(NXT_PAGE_PUSHED));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        // Values go in as boxed Integer, not as strings.
        result.put(USER_ID, userId);
        result.put(COMIC_ID, comicId);
        result.put(COMIC_ISSUE_ID, comicIssueId);
        result.put(COMIC_PAGE_ID, comicPageId);
        result.put(NXT_PAGE_PUSHED, nxtPagePushed);
        return result;
    }

}
