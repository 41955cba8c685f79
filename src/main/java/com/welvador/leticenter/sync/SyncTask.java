/*
 * Applies a batch of server change-log entries to the local comic, game, region and sound tables
 * on a background thread, while a progress dialog covers the calling activity. run sorts the
 * entries by operation and keeps one per record. It then applies the deletes, updates and creates
 * it handles directly, and these branches note which comics, issues and pages changed. Later
 * passes rebuild comic-region links from one server query per region, then fill gaps in game,
 * issue and page display orders and add missing dialog lines by reading single records from the
 * server. Missing panels and heads are fetched on demand, and deletions cascade from comic to
 * issue to page to lines and panels. The sync flag is raised in the constructor, and onPreExecute
 * and onPostExecute post dialog and navigation work to the UI thread.
 */
package com.welvador.leticenter.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.welvador.leticenter.filesystem.Filesystem;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NRead;
import com.welvador.leticenter.network.requests.NReadFK;
import com.welvador.leticenter.network.requests.NReadQuery;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.ComicDAO;
import com.welvador.leticenter.persist.dao.ComicIssueDAO;
import com.welvador.leticenter.persist.dao.ComicPageDAO;
import com.welvador.leticenter.persist.dao.ComicPanelDAO;
import com.welvador.leticenter.persist.dao.ComicRegionDAO;
import com.welvador.leticenter.persist.dao.ComicSoundDMDAO;
import com.welvador.leticenter.persist.dao.DialogHeadDAO;
import com.welvador.leticenter.persist.dao.DialogLineDAO;
import com.welvador.leticenter.persist.dao.GameDAO;
import com.welvador.leticenter.persist.dao.RegionDMDAO;
import com.welvador.leticenter.persist.dao.impl.ComicDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPageDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPanelDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicRegionDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicSoundDMDAOImpl;
import com.welvador.leticenter.persist.dao.impl.DialogHeadDAOImpl;
import com.welvador.leticenter.persist.dao.impl.DialogLineDAOImpl;
import com.welvador.leticenter.persist.dao.impl.GameDAOImpl;
import com.welvador.leticenter.persist.dao.impl.RegionDMDAOImpl;
import com.welvador.leticenter.persist.dao.impl.UserDAOImpl;
import com.welvador.leticenter.persist.models.ComicDM;
import com.welvador.leticenter.persist.models.ComicIssueDM;
import com.welvador.leticenter.persist.models.ComicPageDM;
import com.welvador.leticenter.persist.models.ComicPanelDM;
import com.welvador.leticenter.persist.models.ComicRegionDM;
import com.welvador.leticenter.persist.models.ComicSoundDM;
import com.welvador.leticenter.persist.models.DialogHeadDM;
import com.welvador.leticenter.persist.models.DialogLineDM;
import com.welvador.leticenter.persist.models.GameDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.RegionDM;
import com.welvador.leticenter.persist.models.UserDM;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.ChangeLogDM;
import com.welvador.leticenter.server.persist.models.ComicSoundM;
import com.welvador.leticenter.server.persist.models.RegionM;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.ui.DashboardActivity;
import com.welvador.leticenter.ui.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Built with an activity context and the change-log list, then started as a thread. The context
 * must be an Activity, because both UI hooks cast it to one before posting work to the UI thread.
 */
public class SyncTask extends HandlerThread {

    /**
     * Assigned by the runnable that onPreExecute posts, so it is set only once the UI thread has
     * run that runnable; onPostExecute dismisses it from a runnable posted later to the same
     * thread.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Entries supplied by the caller. run casts each one to ChangeLogDM, so every element must be
     * of that type.
     */
    private List<ServerDM> mChangeLogRecords;

    private Context mContext;

    /**
     * Static, yet reassigned in each constructor to the SyncManager instance. The syncing flag it
     * holds stays true from construction until the runnable posted by onPostExecute clears it.
     */
    private static SyncManager sSyncManager;


    /**
     * Package-private, so only code in the sync package creates tasks. The thread runs at
     * background priority, and the syncing flag is raised here, before start() is called, so it
     * already reads true while the task waits to start.
     */
    SyncTask(Context context, List<ServerDM> changeLogRecords) {
        super("SyncTask", Process.THREAD_PRIORITY_BACKGROUND);
        mContext = context;
        mChangeLogRecords = changeLogRecords;
        sSyncManager = SyncManager.getInstance();
        sSyncManager.setSyncing(true);
    }


    /**
     * Posts dialog creation to the UI thread and returns at once; run then continues with the sync
     * without waiting for the dialog to appear.
     */
    protected void onPreExecute() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built inside the posted runnable so that it is created and shown
                // on the UI thread; the style and message text are fixed.
                mProgressDialog = new ProgressDialog(mContext, R.style.transparent_dialog, "Synchronizing. Please Wait...");
                mProgressDialog.show();
            }
        });
    }


    /**
     * Does the whole sync on this thread once start() is called: it classifies the entries,
     * applies them through the per-entry switch, and then runs five ordered passes (comic regions,
     * games, issues, pages, dialog lines). The issue, page and line passes use the id sets that
     * the switch fills, so the switch must finish first. Each handleRequest call returns its
     * result directly, so the thread waits on every server request in turn.
     */
    @Override
    public void run() {

        onPreExecute();

        ChangeLogDM changeLogDM;
        // Entries are split by operation first so that the three lists can be added to the set in
        // a fixed order.
        List<ChangeLogDM> updatedRecords = new ArrayList<>();
        List<ChangeLogDM> deletedRecords = new ArrayList<>();
        List<ChangeLogDM> createdRecords = new ArrayList<>();
        // Each element is cast to ChangeLogDM, and its opType decides which list it joins.
        for (ServerDM changeLogRecord : mChangeLogRecords) {
            changeLogDM = (ChangeLogDM) changeLogRecord;
            // An operation code other than create, update or delete matches no case, and that
            // entry is dropped without effect.
            switch (changeLogDM.opType) {
                case ChangeLogDM.OP_TYPE_CREATE:
                    createdRecords.add(changeLogDM);
                    break;
                case ChangeLogDM.OP_TYPE_UPDATE:
                    updatedRecords.add(changeLogDM);
                    break;
                case ChangeLogDM.OP_TYPE_DELETE:
                    deletedRecords.add(changeLogDM);
                    break;
            }
        }

        // A HashSet keeps one entry per model type and server id, the first added, so a delete
        // wins over a create or update of the same record in the batch, and a create over an
        // update. Its iteration order over different records is unspecified.
        Set<ChangeLogDM> uniqueServerDMChangeLog = new HashSet<>();
        uniqueServerDMChangeLog.addAll(deletedRecords);
        uniqueServerDMChangeLog.addAll(createdRecords);
        uniqueServerDMChangeLog.addAll(updatedRecords);

        // Local ids gathered by the switch for the later passes: comic ids whose issues changed,
        // issue ids whose pages changed, and page ids whose dialog lines changed.
        Set<Integer> comicsUpdated = new HashSet<>();
        Set<Integer> comicsWithUpdateIssues = new HashSet<>();
        Set<Integer> issuesWithUpdatedPages = new HashSet<>();
        Set<Integer> pagesWithUpdatedDialogLines = new HashSet<>();

        for (ChangeLogDM serverDM : uniqueServerDMChangeLog) {
            // New games, comics, issues and pages have no create branch here; they only arrive
            // through the passes after this loop. Sound and region updates are ignored.
            switch (serverDM.modelType) {
                // Across every model type the local row is found by serverId, and only the first
                // match is used.
                case PersistConstants.DIALOGLINEDM_TYPE:
                    if (serverDM.opType == ChangeLogDM.OP_TYPE_UPDATE) {
                        DialogLineDAO dialogLineDAO = new DialogLineDAOImpl();
                        List<ModelDM> localRecords = dialogLineDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            // The fresh server copy is read only when a local row exists, so an
                            // update for a line that was never stored locally does nothing.
                            ServerDM record = getServerRecord(serverDM.serverId, serverDM.modelType);
                            if (record != null) {
                                DialogLineDM localDM = (DialogLineDM)localRecords.get(0);
                                com.welvador.leticenter.server.persist.models.DialogLineDM recordDM = (com.welvador.leticenter.server.persist.models.DialogLineDM)record;
                                localDM.line = recordDM.line;
                                localDM.duration = recordDM.duration;
                                localDM.displayOrder = recordDM.displayOrder;
                                if (recordDM.soundOn != null) { localDM.soundOn = recordDM.soundOn; }
                                if (recordDM.soundOff != null) { localDM.soundOff = recordDM.soundOff; }
                                // Panel and head server ids are turned into local ids, and any
                                // that are absent are fetched and stored. If either cannot be
                                // resolved, the line keeps its previous local reference for that
                                // field.
                                int panelServerId = recordDM.comicPanelID;
                                int headServerId = recordDM.dialogHeadID;
                                // The panel lookup passes the line's current local page, not the
                                // page that the server record names.
                                ComicPanelDM localPanelDM = fetchLocalPagePanel(localDM.comicPageId, panelServerId);
                                DialogHeadDM localHeadDM = fetchLocalComicHead(headServerId);
                                if (localPanelDM != null) {
                                    localDM.comicPanelId = localPanelDM.id;
                                }
                                if (localHeadDM != null) {
                                    localDM.dialogHeadId = localHeadDM.id;
                                }
                                dialogLineDAO.update(localDM);
                                // Marks the page so that the dialog-line pass later adds any
                                // server lines missing from it.
                                pagesWithUpdatedDialogLines.add(localDM.comicPageId);
                            }
                        }
                    } else if (serverDM.opType == ChangeLogDM.OP_TYPE_DELETE) {
                        DialogLineDAO dialogLineDAO = new DialogLineDAOImpl();
                        List<ModelDM> localRecords = dialogLineDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            dialogLineDAO.delete(localRecords.get(0).id);
                            // The row object comes from the read made before the delete, so its
                            // panel and page ids are still available. The panel check runs after
                            // the delete, so the removed line no longer counts, and a panel still
                            // used by another line is kept.
                            int localPanelId = ((DialogLineDM)localRecords.get(0)).comicPanelId;
                            // Remove the panel once no dialog line refers to it
                            if (dialogLineDAO.readField("comicPanelId", localPanelId).isEmpty()) {
                                new ComicPanelDAOImpl().delete(localPanelId);
                            }
                            pagesWithUpdatedDialogLines.add(((DialogLineDM)localRecords.get(0)).comicPageId);
                        }
                    } else if (serverDM.opType == ChangeLogDM.OP_TYPE_CREATE) {
                        DialogLineDAO dialogLineDAO = new DialogLineDAOImpl();
                        ServerDM record = getServerRecord(serverDM.serverId, serverDM.modelType);
                        if (record != null) {
                            com.welvador.leticenter.server.persist.models.DialogLineDM recordDM = (com.welvador.leticenter.server.persist.models.DialogLineDM)record;
                            // The page is looked up by the server's page id. If that page is not
                            // stored locally, the line is skipped.
                            List<ModelDM> localPages = new ComicPageDAOImpl().readField("serverId", recordDM.comicPageID);
                            if (!localPages.isEmpty()) {
                                ComicPageDM localPageDM = (ComicPageDM)localPages.get(0);
                                int panelServerId = recordDM.comicPanelID;
                                int headServerId = recordDM.dialogHeadID;
                                ComicPanelDM localPanelDM = fetchLocalPagePanel(localPageDM.id, panelServerId);
                                DialogHeadDM localHeadDM = fetchLocalComicHead(headServerId);
                                // Unlike the update branch, both panel and head must resolve here.
                                // A panel can still be fetched and stored even when the head
                                // lookup then fails and no line is created.
                                if (localPanelDM != null && localHeadDM != null) {
                                    DialogLineDM dialogDM = new DialogLineDM();
                                    dialogDM.serverId = recordDM.id;
                                    dialogDM.comicPageId = localPageDM.id;
                                    dialogDM.line = recordDM.line;
                                    dialogDM.comicPanelId = localPanelDM.id;
                                    dialogDM.duration = recordDM.duration;
                                    dialogDM.dialogHeadId = localHeadDM.id;
                                    dialogDM.displayOrder = recordDM.displayOrder;
                                    if (recordDM.soundOn != null) { dialogDM.soundOn = recordDM.soundOn; }
                                    if (recordDM.soundOff != null) { dialogDM.soundOff = recordDM.soundOff; }
                                    // This branch does not mark the page for the dialog-line pass.
                                    dialogLineDAO.create(dialogDM);
                                }
                            }
                        }
                    }
                    break;
                case PersistConstants.GAMEDM_TYPE:
                    if (serverDM.opType == ChangeLogDM.OP_TYPE_UPDATE) {
                        GameDAO gameDAO = new GameDAOImpl();
                        List<ModelDM> localRecords = gameDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            ServerDM record = getServerRecord(serverDM.serverId, serverDM.modelType);
                            if (record != null) {
                                GameDM localDM = (GameDM)localRecords.get(0);
                                com.welvador.leticenter.server.persist.models.GameDM recordDM = (com.welvador.leticenter.server.persist.models.GameDM)record;
                                // Server values replace the local ones as they are, with no null
                                // checks, unlike the two sound fields of dialog lines.
                                localDM.description = recordDM.description;
                                localDM.title = recordDM.title;
                                localDM.coverImage = recordDM.coverImage;
                                localDM.downloadLink = recordDM.downloadLink;
                                localDM.displayOrder = recordDM.displayOrder;
                                localDM.appId = recordDM.appId;
                                gameDAO.update(localDM);
                            }
                        }
                    } else if (serverDM.opType == ChangeLogDM.OP_TYPE_DELETE) {
                        GameDAO gameDAO = new GameDAOImpl();
                        List<ModelDM> localRecords = gameDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            // Only the game row itself is removed.
                            gameDAO.delete(localRecords.get(0).id);
                        }
                    }
                    break;
                case PersistConstants.COMICDM_TYPE:
                    if (serverDM.opType == ChangeLogDM.OP_TYPE_UPDATE) {
                        ComicDAO comicDAO = new ComicDAOImpl();
                        List<ModelDM> localRecords = comicDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            ServerDM record = getServerRecord(serverDM.serverId, serverDM.modelType);
                            if (record != null) {
                                ComicDM localDM = (ComicDM)localRecords.get(0);
                                com.welvador.leticenter.server.persist.models.ComicDM recordDM = (com.welvador.leticenter.server.persist.models.ComicDM)record;
                                localDM.description = recordDM.description;
                                localDM.name = recordDM.name;
                                localDM.coverImageUrl = recordDM.coverImageUrl;
                                localDM.fbButtonAction = recordDM.fbButtonAction;
                                localDM.twitButtonAction = recordDM.twitButtonAction;
                                localDM.smsButtonAction = recordDM.smsButtonAction;
                                localDM.displayOrder = recordDM.displayOrder;
                                comicDAO.update(localDM);
                                comicsUpdated.add(localDM.id);
                            }
                        }
                    } else if (serverDM.opType == ChangeLogDM.OP_TYPE_DELETE) {
                        ComicDAO comicDAO = new ComicDAOImpl();
                        List<ModelDM> localRecords = comicDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            // Cascades through the comic's issues, pages, lines, panels and region
                            // links, then removes heads left without any line.
                            deleteLocalComic(comicDAO, localRecords.get(0));
                            comicsUpdated.add(localRecords.get(0).id);
                        }
                    }
                    break;
                case PersistConstants.COMICISSUEDM_TYPE:
                    if (serverDM.opType == ChangeLogDM.OP_TYPE_UPDATE) {
                        ComicIssueDAO issueDAO = new ComicIssueDAOImpl();
                        List<ModelDM> localRecords = issueDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            ServerDM record = getServerRecord(serverDM.serverId, serverDM.modelType);
                            if (record != null) {
                                ComicIssueDM localDM = (ComicIssueDM)localRecords.get(0);
                                com.welvador.leticenter.server.persist.models.ComicIssueDM recordDM = (com.welvador.leticenter.server.persist.models.ComicIssueDM)record;
                                localDM.price = recordDM.price;
                                localDM.pricePerPage = recordDM.pricePerPage;
                                localDM.pageCount = recordDM.pageCount;
                                localDM.coverImageUrl = recordDM.coverImageUrl;
                                localDM.description = recordDM.description;
                                localDM.name = recordDM.name;
                                localDM.displayOrder = recordDM.displayOrder;
                                localDM.rating = recordDM.rating;
                                // The rater count is the sum of the five per-star counts; for
                                // counts 4, 0, 1, 2 and 3 it is 10.
                                localDM.noOfRaters = recordDM.rating1Count + recordDM.rating2Count + recordDM.rating3Count + recordDM.rating4Count + recordDM.rating5Count;
                                localDM.lastPushDateTimeSeconds = recordDM.lastPushDateTimeSeconds;
                                localDM.pushPeriodSeconds = recordDM.pushPeriodSeconds;
                                localDM.bgSound = recordDM.bgSound;
                                issueDAO.update(localDM);
                                // Adds the owning local comic so that the issue pass re-checks
                                // that comic's issue display orders.
                                comicsWithUpdateIssues.add(localDM.comicId);
                            }
                        }
                    } else if (serverDM.opType == ChangeLogDM.OP_TYPE_DELETE) {
                        ComicIssueDAO issueDAO = new ComicIssueDAOImpl();
                        List<ModelDM> localRecords = issueDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            deleteLocalIssue(issueDAO, localRecords.get(0));
                            // The comic id is read from the row object after the delete, so the
                            // issue pass still revisits that comic and can fill the gap left
                            // behind.
                            comicsWithUpdateIssues.add(((ComicIssueDM)localRecords.get(0)).comicId);
                        }
                    }
                    break;
                case PersistConstants.COMICPAGEDM_TYPE:
                    if (serverDM.opType == ChangeLogDM.OP_TYPE_UPDATE) {
                        ComicPageDAO pageDAO = new ComicPageDAOImpl();
                        List<ModelDM> localRecords = pageDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            ServerDM record = getServerRecord(serverDM.serverId, serverDM.modelType);
                            if (record != null) {
                                ComicPageDM localDM = (ComicPageDM)localRecords.get(0);
                                com.welvador.leticenter.server.persist.models.ComicPageDM recordDM = (com.welvador.leticenter.server.persist.models.ComicPageDM)record;
                                localDM.coverImageUrl = recordDM.coverImageUrl;
                                localDM.panelCount = recordDM.panelCount;
                                localDM.dialogueCount = recordDM.dialogueCount;
                                localDM.displayOrder = recordDM.displayOrder;
                                localDM.locked = recordDM.locked;
                                // Reads the page's issue to test whether it is the first issue,
                                // which requires that issue row to exist. Unlike the page pass,
                                // the override below applies whatever lock value the server sent,
                                // and to any display order below 3, including 0.
                                ComicIssueDM localPageIssueDM = (ComicIssueDM)new ComicIssueDAOImpl().readForeignKey("id", localDM.comicIssueId).get(0);
                                // The first two pages of the first issue are always marked unlocked
                                if (localDM.displayOrder < 3 && localPageIssueDM.displayOrder == 1) {
                                    localDM.locked = ComicPageDM.LOCKED_OFF;
                                }
                                pageDAO.update(localDM);
                                // Queues the local issue for the page pass.
                                issuesWithUpdatedPages.add(localDM.comicIssueId);
                            }
                        }
                    } else if (serverDM.opType == ChangeLogDM.OP_TYPE_DELETE) {
                        ComicPageDAO pageDAO = new ComicPageDAOImpl();
                        List<ModelDM> localRecords = pageDAO.readField("serverId", serverDM.serverId);
                        if (!localRecords.isEmpty()) {
                            deleteLocalPage(pageDAO, localRecords.get(0));
                            issuesWithUpdatedPages.add(((ComicPageDM)localRecords.get(0)).comicIssueId);
                        }
                    }
                    break;
                case PersistConstants.COMIC_SOUNDDM_TYPE:
                    if (serverDM.opType == ChangeLogDM.OP_TYPE_DELETE) {
                        ComicSoundDMDAO comicSoundDAO = new ComicSoundDMDAOImpl();
                        List<ModelDM> localComicSounds = comicSoundDAO.readField("serverId", serverDM.serverId);
                        if (!localComicSounds.isEmpty()) {
                            ComicSoundDM comicSoundDM = (ComicSoundDM)localComicSounds.get(0);
                            comicSoundDAO.delete(comicSoundDM.id);
                            // The file is found by the sound's name in the sounds directory, the
                            // same name the create branch uses to write it.
                            File file = Filesystem.getFileHandle(comicSoundDM.name, Filesystem.Directory.COMIC_SOUNDS_DIR);
                            Filesystem.deleteFile(file);
                        }
                    } else if (serverDM.opType == ChangeLogDM.OP_TYPE_CREATE) {
                        ComicSoundDMDAO comicSoundDAO = new ComicSoundDMDAOImpl();
                        ServerDM record = getServerRecord(serverDM.serverId, serverDM.modelType);
                        if (record != null) {
                            ComicSoundM comicSoundM = (ComicSoundM)record;
                            // The sound is downloaded before anything is stored. If the download
                            // returns null, neither the row nor the file is written.
                            byte[] sound = NRequest.fetchSound(comicSoundM.soundUrl, 0);
                            if (sound != null) {
                                ComicSoundDM localDM = new ComicSoundDM();
                                localDM.name = comicSoundM.name;
                                localDM.soundUrl = comicSoundM.soundUrl;
                                // comicId is copied as the server's value and is not mapped to a
                                // local comic id.
                                localDM.comicId = comicSoundM.comicId;
                                localDM.serverId = comicSoundM.id;
                                // The row is created before the sound file is written to disk.
                                comicSoundDAO.create(localDM);
                                File file = Filesystem.getFileHandle(comicSoundM.name, Filesystem.Directory.COMIC_SOUNDS_DIR);
                                Filesystem.writeToFile(file, sound);
                            }
                        }
                    }
                    break;
                case PersistConstants.REGIONDM_TYPE:
                    if (serverDM.opType == ChangeLogDM.OP_TYPE_DELETE) {
                        RegionDMDAO regionDAO = new RegionDMDAOImpl();
                        List<ModelDM> localRegions = regionDAO.readField("serverId", serverDM.serverId);
                        if (!localRegions.isEmpty()) {
                            RegionDM regionDM = (RegionDM)localRegions.get(0);
                            regionDAO.delete(regionDM.id);
                            // The current user's region is compared by server id. If it pointed at
                            // the deleted region it becomes 0, the same id the comic pass uses for
                            // its partner-wide list.
                            UserDM localUserDM = DatabaseManager.getInstance(true).userDM;
                            if (localUserDM.regionID == regionDM.serverId) {
                                localUserDM.regionID = 0;
                                new UserDAOImpl().update(localUserDM);
                            }
                            ComicRegionDAO comicRegionDAO = new ComicRegionDAOImpl();
                            // Comic-region links store the region's server id, so they are looked
                            // up by serverId rather than by the local row id.
                            List<ModelDM> comicRegions = comicRegionDAO.readField(ComicRegionDM.REGION_ID,  regionDM.serverId);
                            for (ModelDM comicRegion : comicRegions) {
                                comicRegionDAO.delete(comicRegion.id);
                            }
                        }
                    } else if (serverDM.opType == ChangeLogDM.OP_TYPE_CREATE) {
                        RegionDMDAO regionDMDAO = new RegionDMDAOImpl();
                        ServerDM record = getServerRecord(serverDM.serverId, serverDM.modelType);
                        if (record != null) {
                            RegionM regionM = (RegionM) record;
                            // Only the name and the server id are stored for a new region.
                            RegionDM localDM = new RegionDM();
                            localDM.name = regionM.name;
                            localDM.serverId = regionM.id;
                            regionDMDAO.create(localDM);
                        }
                    }
                    break;
            }
        }

        // Comic pass: for region 0 and for each stored region, local comic links are compared with
        // the server's list; missing comics and links are created and stale links removed. At the
        // end, comics seen locally but listed by no answering region are deleted.
        ComicDAO comicDAO = new ComicDAOImpl();
        RegionDMDAO regionDAO = new RegionDMDAOImpl();
        ComicRegionDAO comicRegionDAO = new ComicRegionDAOImpl();

        // Unions over all regions whose query answered. Comics are judged against the union, so a
        // comic still listed under any one region survives.
        Set<Integer> allServerServerIds = new HashSet<>();
        Set<Integer> allLocalServerIds = new HashSet<>();
        // Local comics keyed by server id and shared across regions, so a comic listed in several
        // regions is created only once.
        SparseArray<ComicDM> allLocalComics = new SparseArray<>();

        List<Integer> regionIds = new ArrayList<>();
        // Region 0 always comes first and stands for the query with no region filter.
        regionIds.add(0);

        List<ModelDM> regionModelDMs = regionDAO.readAll();
        for (ModelDM regionModelDM : regionModelDMs) {
            regionIds.add(regionModelDM.serverId);
        }

        for (int region : regionIds) {
            List<Integer> localServerIds = new ArrayList<>();
            List<ModelDM> comicRegions = comicRegionDAO.readField(ComicRegionDM.REGION_ID, region);
            // A region with no local links is skipped before any query runs, so server comics
            // listed only under it are not created here.
            if (comicRegions.isEmpty()) {
                continue;
            }
            for (ModelDM modelDM : comicRegions) {
                ComicDM comicDM = new ComicDM();
                ComicRegionDM comicRegion = (ComicRegionDM) modelDM;
                comicDM.id = comicRegion.comicID;
                // Fills comicDM from the stored row with this id, which supplies the serverId used
                // as the key.
                comicDAO.read(comicDM);
                localServerIds.add(comicDM.serverId);
                allLocalComics.put(comicDM.serverId, comicDM);
            }
            // Query server
            String queryVal;
            // Region 0 lists every comic joined to the partner; any other region adds a join on
            // comicregionm filtered by that region's id.
            if (region == 0) {
                queryVal = "SELECT comicm.* FROM (comicm INNER JOIN (partnercomicm INNER JOIN partnerm ON partnerm.id = partnercomicm.partnerid) ON comicm.id = partnercomicm.comicid) WHERE partnerm.id = " + String.valueOf(PersistConstants.PARTNER_ID);
            } else {
                queryVal = "SELECT comicm.* FROM (comicm INNER JOIN (partnercomicm INNER JOIN partnerm ON partnerm.id = partnercomicm.partnerid) ON comicm.id = partnercomicm.comicid) INNER JOIN comicregionm ON comicm.id = comicregionm.comicid WHERE partnerm.id = " + String.valueOf(PersistConstants.PARTNER_ID) + " AND comicregionm.regionid = " + region;
            }
            NRequest.HandleRequestRet rpcResults =
                    new NReadQuery(queryVal, "displayOrder", 0, 0, 1000, PersistConstants.COMICDM_TYPE)
                            .handleRequest();
            // On a failed request the region is skipped before its ids join either union, so this
            // region's local ids add nothing toward deletion in the final loop.
            if (rpcResults == null) {
                continue;
            }
            List<Integer> serverServerIds = new ArrayList<>();
            for (ServerDM serverDM : rpcResults.readRecords) {
                serverServerIds.add(serverDM.id);
                // A server comic with no local row is created from the query result itself, with
                // no separate read.
                ComicDM localDM = allLocalComics.get(serverDM.id);
                if (localDM == null) {
                    com.welvador.leticenter.server.persist.models.ComicDM recordDM = (com.welvador.leticenter.server.persist.models.ComicDM)serverDM;
                    localDM = new ComicDM();
                    localDM.serverId = recordDM.id;
                    localDM.description = recordDM.description;
                    localDM.name = recordDM.name;
                    localDM.coverImageUrl = recordDM.coverImageUrl;
                    localDM.fbButtonAction = recordDM.fbButtonAction;
                    localDM.twitButtonAction = recordDM.twitButtonAction;
                    localDM.smsButtonAction = recordDM.smsButtonAction;
                    localDM.displayOrder = recordDM.displayOrder;
                    comicDAO.create(localDM);
                    // Later regions listing the same comic find it here.
                    allLocalComics.put(localDM.serverId, localDM);
                }
                // A link is created only when no row with this comic and region exists, so
                // repeated syncs do not duplicate links.
                List<ModelDM> localRegions =
                        comicRegionDAO.readField(new String[] {ComicRegionDM.COMIC_ID, ComicRegionDM.REGION_ID},
                        new Object[] {localDM.id, region});
                if (localRegions.isEmpty()) {
                    ComicRegionDM comicRegionDMCreated = new ComicRegionDM();
                    comicRegionDMCreated.comicID = localDM.id;
                    comicRegionDMCreated.regionID = region;
                    comicRegionDAO.create(comicRegionDMCreated);
                }
            }
            // Removes this region's link for every local comic that is missing from the server
            // list. When that list is empty, the first test fails and every local link of the
            // region is removed.
            for (int localServerId : localServerIds) {
                if (!(serverServerIds.isEmpty()) && serverServerIds.contains(localServerId)) {
                    continue;
                }
                List<ModelDM> localRegions =
                        comicRegionDAO.readField(new String[] {ComicRegionDM.COMIC_ID, ComicRegionDM.REGION_ID},
                                new Object[] {allLocalComics.get(localServerId).id, region});
                if (!localRegions.isEmpty()) {
                    comicRegionDAO.delete(localRegions.get(0).id);
                }
            }
            allLocalServerIds.addAll(localServerIds);
            allServerServerIds.addAll(serverServerIds);
        }
        // Example: local comic 7 is linked under regions 0 and 3, and region 3 no longer lists it.
        // If region 0 still does, only the region 3 link goes and the comic stays; if no answering
        // region lists it, the comic is deleted along with its children.
        for (int localServerId : allLocalServerIds) {
            if (!allServerServerIds.contains(localServerId)) {
                ComicDM localComic = allLocalComics.get(localServerId);
                deleteLocalComic(comicDAO, localComic);
            }
        }

        // Game pass: local games are read in ascending display order. Those whose order exceeds
        // the current count are deleted, and each missing order from 1 to the remaining count is
        // then read from the server one at a time.
        GameDAO gameDAO = new GameDAOImpl();
        List<ModelDM> localRecords = gameDAO.readAll("displayOrder", " ASC");
        Iterator<ModelDM> iter = localRecords.iterator();
        while (iter.hasNext()) {
            GameDM localDM = (GameDM)iter.next();
            // The count shrinks as rows are removed. For orders 2 and 3, the 2 is kept (2 ≤ 2),
            // then the 3 is deleted (3 > 2), leaving one game, so order 1 is fetched below.
            if (localDM.displayOrder > localRecords.size()) {
                gameDAO.delete(localDM.id);
                iter.remove();
            }
        }
        List<Integer> localRecordsDisplayOrders = new ArrayList<>();
        for (ModelDM localDM : localRecords) {
            localRecordsDisplayOrders.add(localDM.displayOrder);
        }
        // Only orders 1 to the remaining count are checked, so this pass never stores more games
        // than it started with. A repeated order leaves a gap that gets filled: orders 1, 1 and 3
        // fetch order 2.
        for ( int i = 0; i < localRecords.size(); i++ ) {
            if (localRecordsDisplayOrders.contains(i + 1)) {
                continue;
            }
            List<String> filterFields = new ArrayList<>();
            List<Object> filterFieldValues = new ArrayList<>();
            filterFields.add("displayOrder");
            filterFieldValues.add(i + 1);
            // Reads the server game whose displayOrder equals the missing one. A failed or empty
            // answer leaves the gap in place.
            NRequest.HandleRequestRet rpcResults =
                    new NReadFK(filterFields,
                            filterFieldValues,
                            "displayOrder",
                            0,
                            0,
                            1,
                            PersistConstants.GAMEDM_TYPE).handleRequest();
            if (rpcResults == null || rpcResults.readRecords.isEmpty()) {
                continue;
            }
            com.welvador.leticenter.server.persist.models.GameDM recordDM = (com.welvador.leticenter.server.persist.models.GameDM)rpcResults.readRecords.get(0);
            GameDM localDM = new GameDM();
            localDM.serverId = recordDM.id;
            localDM.title = recordDM.title;
            localDM.coverImage = recordDM.coverImage;
            localDM.description = recordDM.description;
            localDM.displayOrder = recordDM.displayOrder;
            localDM.downloadLink = recordDM.downloadLink;
            localDM.appId = recordDM.appId;
            gameDAO.create(localDM);
        }

        // Issue pass: applies the same prune-and-fill rule as the game pass to the issues of each
        // comic whose issues changed. localRecords and iter are reused from the game pass.
        for (int comicId : comicsWithUpdateIssues) {
            ComicDM localComicDM = new ComicDM();
            localComicDM.id = comicId;
            ComicDAO comDAO = new ComicDAOImpl();
            // The comic is read to obtain its server id, which filters the server query below.
            comDAO.read(localComicDM);
            ComicIssueDAO issueDAO = new ComicIssueDAOImpl();
            localRecords = issueDAO.readForeignKey("comicId", comicId, "displayOrder", " ASC");
            iter = localRecords.iterator();
            while (iter.hasNext()) {
                ComicIssueDM localDM = (ComicIssueDM)iter.next();
                if (localDM.displayOrder > localRecords.size()) {
                    // Pruned issues are deleted together with their pages, lines and panels.
                    deleteLocalIssue(issueDAO, localDM);
                    iter.remove();
                }
            }
            List<Integer> localIssueDisplayOrders = new ArrayList<>();
            for (ModelDM localDM : localRecords) {
                localIssueDisplayOrders.add(localDM.displayOrder);
            }
            for ( int i = 0; i < localRecords.size(); i++ ) {
                if (localIssueDisplayOrders.contains(i + 1)) {
                    continue;
                }
                List<String> filterFields = new ArrayList<>();
                List<Object> filterFieldValues = new ArrayList<>();
                // The filter pairs the comic's server id with the missing display order.
                filterFields.add("comicID");
                filterFieldValues.add(localComicDM.serverId);
                filterFields.add("displayOrder");
                filterFieldValues.add(i + 1);
                NRequest.HandleRequestRet rpcResults =
                        new NReadFK(filterFields,
                                filterFieldValues,
                                "displayOrder",
                                0,
                                0,
                                1,
                                PersistConstants.COMICISSUEDM_TYPE).handleRequest();
                if (rpcResults == null || rpcResults.readRecords.isEmpty()) {
                    continue;
                }
                com.welvador.leticenter.server.persist.models.ComicIssueDM recordDM = (com.welvador.leticenter.server.persist.models.ComicIssueDM)rpcResults.readRecords.get(0);
                ComicIssueDM localDM = new ComicIssueDM();
                localDM.serverId = recordDM.id;
                // The new issue points at the local comic id, not the server's.
                localDM.comicId = localComicDM.id;
                localDM.price = recordDM.price;
                localDM.pricePerPage = recordDM.pricePerPage;
                localDM.pageCount = recordDM.pageCount;
                localDM.coverImageUrl = recordDM.coverImageUrl;
                localDM.description = recordDM.description;
                localDM.name = recordDM.name;
                localDM.displayOrder = recordDM.displayOrder;
                localDM.rating = recordDM.rating;
                localDM.noOfRaters = recordDM.rating1Count + recordDM.rating2Count + recordDM.rating3Count + recordDM.rating4Count + recordDM.rating5Count;
                localDM.lastPushDateTimeSeconds = recordDM.lastPushDateTimeSeconds;
                localDM.pushPeriodSeconds = recordDM.pushPeriodSeconds;
                localDM.bgSound = recordDM.bgSound;
                issueDAO.create(localDM);
            }
        }

        // Page pass: applies the same prune-and-fill rule to the pages of each issue whose pages
        // changed.
        for (int issueId : issuesWithUpdatedPages) {
            ComicIssueDM localIssueDM = new ComicIssueDM();
            localIssueDM.id = issueId;
            ComicIssueDAO issDAO = new ComicIssueDAOImpl();
            // The issue is read for its server id, which filters the query, and for its own
            // display order, which decides the lock override below.
            issDAO.read(localIssueDM);
            ComicPageDAO pageDAO = new ComicPageDAOImpl();
            localRecords = pageDAO.readForeignKey("comicIssueId", issueId, "displayOrder", " ASC");
            iter = localRecords.iterator();
            while (iter.hasNext()) {
                ComicPageDM localDM = (ComicPageDM)iter.next();
                if (localDM.displayOrder > localRecords.size()) {
                    // Pruned pages are deleted together with their dialog lines and panels.
                    deleteLocalPage(pageDAO, localDM);
                    iter.remove();
                }
            }
            List<Integer> localPageDisplayOrders = new ArrayList<>();
            for (ModelDM localDM : localRecords) {
                localPageDisplayOrders.add(localDM.displayOrder);
            }
            for ( int i = 0; i < localRecords.size(); i++ ) {
                if (localPageDisplayOrders.contains(i + 1)) {
                    continue;
                }
                List<String> filterFields = new ArrayList<>();
                List<Object> filterFieldValues = new ArrayList<>();
                filterFields.add(com.welvador.leticenter.server.persist.models.ComicPageDM.COMIC_ISSUE_ID);
                filterFieldValues.add(localIssueDM.serverId);
                filterFields.add("displayOrder");
                filterFieldValues.add(i + 1);
                NRequest.HandleRequestRet rpcResults =
                        new NReadFK(filterFields,
                                filterFieldValues,
                                "displayOrder",
                                0,
                                0,
                                1,
                                PersistConstants.COMICPAGEDM_TYPE).handleRequest();
                if (rpcResults == null || rpcResults.readRecords.isEmpty()) {
                    continue;
                }
                com.welvador.leticenter.server.persist.models.ComicPageDM recordDM = (com.welvador.leticenter.server.persist.models.ComicPageDM)rpcResults.readRecords.get(0);
                ComicPageDM localDM = new ComicPageDM();
                localDM.serverId = recordDM.id;
                // The new page points at the local issue id.
                localDM.comicIssueId = localIssueDM.id;
                localDM.coverImageUrl = recordDM.coverImageUrl;
                localDM.panelCount = recordDM.panelCount;
                localDM.dialogueCount = recordDM.dialogueCount;
                localDM.displayOrder = recordDM.displayOrder;
                localDM.locked = recordDM.locked;
                // The page is unlocked only when the server sends it locked, its display order is 1
                // or 2, and its issue has display order 1. Example: server page 2 with LOCKED_ON in
                // issue 1 is stored with LOCKED_OFF. Every other page keeps the server value.
                boolean pageIsLocked = recordDM.locked == ComicPageDM.LOCKED_ON;
                boolean issueIsFirstIssue = localIssueDM.displayOrder == 1;
                if ((recordDM.displayOrder == 1
                    || recordDM.displayOrder == 2)
                    && issueIsFirstIssue && pageIsLocked) {
                    localDM.locked = ComicPageDM.LOCKED_OFF;
                }
                // A fresh DAO is made before each create; the pruning above used the earlier
                // instance.
                pageDAO = new ComicPageDAOImpl();
                pageDAO.create(localDM);
            }
        }

        // Dialog-line pass: for each page whose lines changed, all of the page's server lines are
        // read and any without a local row are created. Lines already stored are left as they are,
        // so this pass only adds.
        for (int localPageId : pagesWithUpdatedDialogLines) {
            ComicPageDM localPageDM = new ComicPageDM();
            localPageDM.id = localPageId;
            ComicPageDAO pgDAO = new ComicPageDAOImpl();
            // The page is read for its server id, which filters the request, and for its
            // dialogueCount, which is passed to the request.
            pgDAO.read(localPageDM);
            List<String> filterFields = new ArrayList<>();
            List<Object> filterFieldValues = new ArrayList<>();
            filterFields.add("comicPageID");
            filterFieldValues.add(localPageDM.serverId);
            NRequest.HandleRequestRet rpcResults =
                    new NReadFK(filterFields,
                            filterFieldValues,
                            "displayOrder",
                            0,
                            0,
                            localPageDM.dialogueCount,
                            PersistConstants.DIALOGLINEDM_TYPE).handleRequest();
            com.welvador.leticenter.server.persist.models.DialogLineDM serverDialogLineDM;
            if (rpcResults == null || rpcResults.readRecords.isEmpty()) {
                continue;
            }
            DialogLineDAO dialogLineDAO = new DialogLineDAOImpl();
            for (ServerDM serverDM : rpcResults.readRecords) {
                DialogLineDM dialogDM;
                serverDialogLineDM = (com.welvador.leticenter.server.persist.models.DialogLineDM)serverDM;
                localRecords = dialogLineDAO.readField("serverId", serverDialogLineDM.id);
                if (localRecords.isEmpty()) {
                    int panelServerId = serverDialogLineDM.comicPanelID;
                    int headServerId = serverDialogLineDM.dialogHeadID;
                    ComicPanelDM localPanelDM = fetchLocalPagePanel(localPageDM.id, panelServerId);
                    DialogHeadDM localHeadDM = fetchLocalComicHead(headServerId);
                    // A line is created only when both its panel and its head resolve; either one
                    // is fetched from the server if needed.
                    if (localPanelDM != null && localHeadDM != null) {
                        dialogDM = new DialogLineDM();
                        dialogDM.serverId = serverDialogLineDM.id;
                        dialogDM.comicPageId = localPageDM.id;
                        dialogDM.line = serverDialogLineDM.line;
                        dialogDM.comicPanelId = localPanelDM.id;
                        dialogDM.duration = serverDialogLineDM.duration;
                        dialogDM.dialogHeadId = localHeadDM.id;
                        dialogDM.displayOrder = serverDialogLineDM.displayOrder;
                        if (serverDialogLineDM.soundOn != null) { dialogDM.soundOn = serverDialogLineDM.soundOn; }
                        if (serverDialogLineDM.soundOff != null) { dialogDM.soundOff = serverDialogLineDM.soundOff; }
                        dialogLineDAO.create(dialogDM);
                    }
                }
            }
        }

        // Reached only when run gets to its end.
        onPostExecute(null);
    }


    /**
     * Posts the wind-down to the UI thread: it clears the sync flag, dismisses the dialog and
     * starts the dashboard. FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
     * dashboard in the task, and the boolean extra is set for the dashboard to read.
     */
    protected void onPostExecute(Void result) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stop syncing on the UI thread
                sSyncManager.setSyncing(false);
                // Relies on the runnable from onPreExecute having run first; both are posted to
                // the same UI thread, and that one was posted earlier.
                mProgressDialog.dismiss();
                Intent intent = new Intent(mContext, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Exit me", true);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Reads one record by server id and model type. Returns null when the request fails or yields
     * no records, and every caller treats null as a reason to skip the entry.
     */
    private ServerDM getServerRecord(int serverId, int modelType) {
        NRequest.HandleRequestRet rpcResults =
                new NRead(serverId, modelType).handleRequest();
        if (rpcResults == null || rpcResults.readRecords.isEmpty()) {
            return null;
        }
        return rpcResults.readRecords.get(0);
    }


    /**
     * Returns the local panel with this server id. If it is absent, creates it from the server's
     * panel under localPageId. Returns null when the panel is neither stored nor fetchable.
     */
    private ComicPanelDM fetchLocalPagePanel(int localPageId, int serverPanelId) {
        // The lookup is by server id across all pages, so a stored panel is returned even when its
        // comicPageId differs from localPageId.
        ComicPanelDM localPanelDM = null;
        ComicPanelDAO panelDAO = new ComicPanelDAOImpl();
        List<ModelDM> localPanelsList = panelDAO.readField("serverId", serverPanelId);
        if (localPanelsList.isEmpty()) {
            // Fetch the panel from the server
            NRequest.HandleRequestRet rpcResults =
                    new NRead(serverPanelId, PersistConstants.COMICPANELDM_TYPE).handleRequest();
            if (rpcResults != null && !rpcResults.readRecords.isEmpty()) {
                localPanelDM = new ComicPanelDM();
                com.welvador.leticenter.server.persist.models.ComicPanelDM
                        serverPanelDM = (com.welvador.leticenter.server.persist.models.ComicPanelDM)rpcResults.readRecords.get(0);
                localPanelDM.serverId = serverPanelDM.id;
                localPanelDM.comicPageId = localPageId;
                localPanelDM.imageUrl = serverPanelDM.imageUrl;
                // Stored before returning, so later lines in the same batch find the panel locally
                // without another request.
                panelDAO.create(localPanelDM);
            }
        } else {
            localPanelDM = (ComicPanelDM)localPanelsList.get(0);
        }
        return localPanelDM;
    }


    /**
     * Same as the panel lookup, for heads. Heads are matched by server id
     * only, with no page or comic, so one head can serve lines across comics.
     */
    private DialogHeadDM fetchLocalComicHead(int serverHeadId) {
        // Returns null when the head is neither stored locally nor returned by the server.
        DialogHeadDM localHeadDM = null;
        DialogHeadDAO headDAO = new DialogHeadDAOImpl();
        List<ModelDM> localHeadsList = headDAO.readField("serverId", serverHeadId);
        if (localHeadsList.isEmpty()) {
            // Fetch the head from the server
            NRequest.HandleRequestRet rpcResults =
                    new NRead(serverHeadId, PersistConstants.DIALOGHEADDM_TYPE).handleRequest();
            if (rpcResults != null && !rpcResults.readRecords.isEmpty()) {
                localHeadDM = new DialogHeadDM();
                com.welvador.leticenter.server.persist.models.DialogHeadDM
                        serverHeadDM = (com.welvador.leticenter.server.persist.models.DialogHeadDM)rpcResults.readRecords.get(0);
                localHeadDM.serverId = serverHeadDM.id;
                localHeadDM.imageUrl = serverHeadDM.imageUrl;
                localHeadDM.name = serverHeadDM.name;
                // Stored before returning, so later lookups for this server id find the head
                // locally.
                headDAO.create(localHeadDM);
            }
        } else {
            localHeadDM = (DialogHeadDM)localHeadsList.get(0);
        }
        return localHeadDM;
    }


    /**
     * Deletes the comic row, then each of its issues through deleteLocalIssue, then every head
     * that no longer has a dialog line, then the comic's region links. Heads are checked after the
     * issues' lines are gone, so heads used only by this comic are removed while heads still in
     * use elsewhere stay.
     */
    private void deleteLocalComic(ComicDAO comicDAO, ModelDM comicDM) {
        comicDAO.delete(comicDM.id);
        ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();
        List<ModelDM> comicIssues = comicIssueDAO.readField("comicId", comicDM.id);
        for (ModelDM issueDM : comicIssues) {
            deleteLocalIssue(comicIssueDAO, issueDM);
        }
        DialogHeadDAO headDAO = new DialogHeadDAOImpl();
        DialogLineDAO dialogLineDAO = new DialogLineDAOImpl();
        // The scan covers every head in the table, not only this comic's, so heads already left
        // without lines are removed here too.
        List<ModelDM> dialogHeads = headDAO.readAll();
        for (ModelDM headDM : dialogHeads) {
            List<ModelDM> dialogHeadLines = dialogLineDAO.readField("dialogHeadId", headDM.id);
            if (dialogHeadLines.isEmpty()) {
                headDAO.delete(headDM.id);
            }
        }
        ComicRegionDAO comicRegionDAO = new ComicRegionDAOImpl();
        // Links are found by the comic's local id, which is still readable from comicDM after its
        // row is gone.
        List<ModelDM> localComicRegions = comicRegionDAO.readField(ComicRegionDM.COMIC_ID,  comicDM.id);
        for (ModelDM modelDM : localComicRegions) {
            comicRegionDAO.delete(modelDM.id);
        }
    }


    /**
     * Deletes the issue row, then each of its pages through deleteLocalPage. The pages are found
     * by the local issue id, which the passed object still holds.
     */
    private void deleteLocalIssue(ComicIssueDAO issueDAO, ModelDM issueDM) {
        issueDAO.delete(issueDM.id);
        ComicPageDAO comicPageDAO = new ComicPageDAOImpl();
        List<ModelDM> comicPages = comicPageDAO.readField("comicIssueId", issueDM.id);
        for (ModelDM pageDM : comicPages) {
            deleteLocalPage(comicPageDAO, pageDM);
        }
    }


    /**
     * Deletes the page row, then its dialog lines and panels by local page id. Heads are not
     * touched here; only deleteLocalComic removes them.
     */
    private void deleteLocalPage(ComicPageDAO pageDAO, ModelDM pageDM) {
        pageDAO.delete(pageDM.id);
        DialogLineDAO dialogLineDAO = new DialogLineDAOImpl();
        List<ModelDM> dialogLines = dialogLineDAO.readField("comicPageId", pageDM.id);
        for (ModelDM dialog : dialogLines) {
            dialogLineDAO.delete(dialog.id);
        }
        ComicPanelDAO panelDAO = new ComicPanelDAOImpl();
        List<ModelDM> pagePanels = panelDAO.readField("comicPageId", pageDM.id);
        for (ModelDM panelDM : pagePanels) {
            panelDAO.delete(panelDM.id);
        }
    }

}
