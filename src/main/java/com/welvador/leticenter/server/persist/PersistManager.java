/*
 * Turns a numeric type code from PersistConstants into a new, empty model object from the
 * server-side models package. Codes with no branch, such as NONE and FEEDBACKM_TYPE, give null.
 * Several of these classes share names with the local persist.models classes, so the imports
 * decide which ones are built.
 */
package com.welvador.leticenter.server.persist;

import com.welvador.leticenter.server.persist.models.AirtimeDM;
import com.welvador.leticenter.server.persist.models.AirtimeRewardVerfCodeDM;
import com.welvador.leticenter.server.persist.models.ChangeLogDM;
import com.welvador.leticenter.server.persist.models.ComicBookmarkDM;
import com.welvador.leticenter.server.persist.models.ComicDM;
import com.welvador.leticenter.server.persist.models.ComicIssueDM;
import com.welvador.leticenter.server.persist.models.ComicPageDM;
import com.welvador.leticenter.server.persist.models.ComicPanelDM;
import com.welvador.leticenter.server.persist.models.ComicPurchaseDM;
import com.welvador.leticenter.server.persist.models.ComicRegionDM;
import com.welvador.leticenter.server.persist.models.ComicSoundM;
import com.welvador.leticenter.server.persist.models.ComicUserRatingDM;
import com.welvador.leticenter.server.persist.models.DialogHeadDM;
import com.welvador.leticenter.server.persist.models.DialogLineDM;
import com.welvador.leticenter.server.persist.models.GameDM;
import com.welvador.leticenter.server.persist.models.InvitesDM;
import com.welvador.leticenter.server.persist.models.PartnerComicM;
import com.welvador.leticenter.server.persist.models.RegionM;
import com.welvador.leticenter.server.persist.models.RewardSettingsDM;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.server.persist.models.TwitterShareDM;
import com.welvador.leticenter.server.persist.models.UserDM;

public class PersistManager {
    /**
     * Walks an if-else chain that compares typeId with each constant. The codes are distinct, so
     * at most one branch matches and the order of the tests does not change the result. For
     * example, typeId 13 returns a new InvitesDM and typeId 26 a new RegionM, while 11 or 0 falls
     * through every test.
     */
    public static ServerDM fetchServerDM(int typeId) {
        // Stays null unless a branch assigns it, and that null is what callers get for an unknown
        // code, so they must check for it before use.
        ServerDM serverDM = null;

        // Each call builds a fresh instance, so callers never share an object through this method.
        if (PersistConstants.COMICISSUEDM_TYPE == typeId) {
            serverDM = new ComicIssueDM();
        } else if (PersistConstants.COMICDM_TYPE == typeId) {
            serverDM = new ComicDM();
        } else if (PersistConstants.COMICPAGEDM_TYPE == typeId) {
            serverDM = new ComicPageDM();
        } else if (PersistConstants.COMICPANELDM_TYPE == typeId) {
            serverDM = new ComicPanelDM();
        } else if (PersistConstants.COMICPURCHASEDM_TYPE == typeId) {
            serverDM = new ComicPurchaseDM();
        } else if (PersistConstants.DIALOGHEADDM_TYPE == typeId) {
            serverDM = new DialogHeadDM();
        } else if (PersistConstants.DIALOGLINEDM_TYPE == typeId) {
            serverDM = new DialogLineDM();
        } else if (PersistConstants.USERDM_TYPE == typeId) {
            serverDM = new UserDM();
        } else if (PersistConstants.AIRTIMEDM_TYPE == typeId) {
            serverDM = new AirtimeDM();
        } else if (PersistConstants.REWARDSETTINGSDM_TYPE == typeId) {
            serverDM = new RewardSettingsDM();
        } else if (PersistConstants.AIRTIMEREWARDVERFCODEDM_TYPE == typeId) {
            serverDM = new AirtimeRewardVerfCodeDM();
        } else if (PersistConstants.INVITESDM_TYPE == typeId) {
            serverDM = new InvitesDM();
        } else if (PersistConstants.COMICBOOKMARKM_TYPE == typeId) {
            serverDM = new ComicBookmarkDM();
        } else if (PersistConstants.COMICUSERRATINGM_TYPE == typeId) {
            serverDM = new ComicUserRatingDM();
        } else if (PersistConstants.TWITTERSHAREDM_TYPE == typeId) {
            serverDM = new TwitterShareDM();
        } else if (PersistConstants.COMICREGIONDM_TYPE == typeId) {
            serverDM = new ComicRegionDM();
        } else if (PersistConstants.CHANGELOGDM_TYPE == typeId) {
            serverDM = new ChangeLogDM();
        } else if (PersistConstants.PARTNERCOMICM_TYPE == typeId) {
            serverDM = new PartnerComicM();
        } else if (PersistConstants.GAMEDM_TYPE == typeId) {
            serverDM = new GameDM();
        } else if (PersistConstants.COMIC_SOUNDDM_TYPE == typeId) {
            serverDM = new ComicSoundM();
        } else if (PersistConstants.REGIONDM_TYPE == typeId) {
            serverDM = new RegionM();
        }
        // A new model type needs both a code in PersistConstants and a branch here; with only the
        // code, this returns null.
        return serverDM;
    }

}
