package com.welvador.leticenter.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.welvador.leticenter.network.requests.NReadQuery;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.impl.UserDAOImpl;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.ServerDM;

import java.util.List;

/**
 * Process-wide singleton built in the static block at class load, so getInstance and isSyncing
 * never see a null instance.
 */
public class SyncManager
{
    private static SyncManager sInstance = null;

    private boolean syncing;

    private SyncManager()
    {
    }

    public void setSyncing(boolean syncing)
    {
        this.syncing = syncing;
    }

    public static SyncManager getInstance()
    {
        return sInstance;
    }

    /**
     * Check if any modifications are needed according to the changelog server table. If there are changes, sync the
     * local database with them.
     *
     */
    public static void syncRecords(final Context context)
    {
        final int now = (int) (System.currentTimeMillis() / 1000);

        DatabaseManager.getInstance(true).init();
        // Read before the timestamp is overwritten below; the query uses this previous value, not
        // now.
        final int lastChangeLogCheckDateTime = DatabaseManager.getInstance(true).userDM.lastChangeLogCheckDateTime;

        // Sync only when the app has last synced more than 24hrs ago.
        if ((now - lastChangeLogCheckDateTime) > 86400)
        {
            // Saved before the fetch starts, so an empty fetch waits another 86400 seconds (24
            // hours) before the next attempt; a failed one puts the previous time back.
            DatabaseManager.getInstance(true).userDM.lastChangeLogCheckDateTime = now;
            new UserDAOImpl().update(DatabaseManager.getInstance(true).userDM);

            new AsyncTask<Void, Void, List<ServerDM>>()
            {
                @Override
                protected List<ServerDM> doInBackground(final Void... params)
                {
                    final String queryValue = "SELECT changelogdm.* FROM changelogdm WHERE changelogdm.createdDateTimeStamp > " + String.valueOf(lastChangeLogCheckDateTime);
                    final String queryField = "createdDateTimeStamp";
                    final NRequest nReq = new NReadQuery(queryValue, queryField, 0, 0, 1000, PersistConstants.CHANGELOGDM_TYPE);
                    final NRequest.HandleRequestRet handleRequestRet = nReq.handleRequest();

                    if (handleRequestRet != null)
                    {
                        return handleRequestRet.readRecords;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(final List<ServerDM> changeLogRecords)
                {
                    // Null means the request failed: the previous check time is put back, so the
                    // next sync asks again for the changes since then. An empty list means no
                    // changes since the last check. Neither starts a SyncTask.
                    if (changeLogRecords == null)
                    {
                        DatabaseManager.getInstance(true).userDM.lastChangeLogCheckDateTime = lastChangeLogCheckDateTime;
                        new UserDAOImpl().update(DatabaseManager.getInstance(true).userDM);
                    }
                    if (changeLogRecords != null && !changeLogRecords.isEmpty())
                    {
                        new SyncTask(context, changeLogRecords).start();
                    }
                }
            }.execute();
        }
    }

    public static boolean isSyncing()
    {
        return sInstance.syncing;
    }

    static
    {
        sInstance = new SyncManager();
    }
}
