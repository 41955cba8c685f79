/*
 * Integer codes that name model types, plus two role ids. PersistManager.fetchServerDM compares a
 * type id against these codes, so each *_TYPE value must stay distinct from the others.
 */
package com.welvador.leticenter.server.persist;

public class PersistConstants {

    /**
     * No branch in fetchServerDM tests for this code, so it returns null there.
     */
    public static final int NONE = 0;

    public static final int USERDM_TYPE = 1;
    public static final int DIALOGLINEDM_TYPE = 2;
    public static final int DIALOGHEADDM_TYPE = 3;

    public static final int COMICPURCHASEDM_TYPE = 4;
    public static final int COMICPANELDM_TYPE = 5;
    public static final int COMICPAGEDM_TYPE = 6;
    public static final int COMICDM_TYPE = 7;
    public static final int COMICISSUEDM_TYPE = 8;

    /**
     * The codes are neither contiguous nor in order: 10 is declared after 11, and 25 after 26.
     * FEEDBACKM_TYPE also has no branch in fetchServerDM.
     */
    public static final int FEEDBACKM_TYPE = 11;
    public static final int PARTNERCOMICM_TYPE = 10;

    public static final int INVITESDM_TYPE = 13;

    public static final int AIRTIMEDM_TYPE = 14;
    public static final int REWARDSETTINGSDM_TYPE = 15;

    public static final int AIRTIMEREWARDVERFCODEDM_TYPE = 16;

    public static final int COMICBOOKMARKM_TYPE = 18;
    public static final int COMICUSERRATINGM_TYPE = 19;
    public static final int TWITTERSHAREDM_TYPE = 20;
    public static final int COMICREGIONDM_TYPE = 21;
    public static final int CHANGELOGDM_TYPE = 22;

    public static final int GAMEDM_TYPE = 23;

    public static final int REGIONDM_TYPE = 26;

    /**
     * These repeat the values of USERDM_TYPE and DIALOGLINEDM_TYPE but form a separate set, so do
     * not mix them with type codes.
     */
    public static final int PARTNER_ID = 2;
    public static final int OWNER_ID = 1;

    public static final int COMIC_SOUNDDM_TYPE = 25;
}
