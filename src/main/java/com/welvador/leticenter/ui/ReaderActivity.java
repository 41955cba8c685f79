/*
 * Runs a comic reader screen. It shows panels on either an OpenGL surface view or a plain
 * ImageView, and hands reading to ComicReaderController, which calls back into the public setters
 * here; each setter moves its work onto the UI thread. The start page comes from an intent page
 * id, a saved page id, or a "URL" extra. For the URL case, FetchRecordsTask turns server ids into
 * local ones, fetching and storing missing comic, issue and page records before the controller is
 * built. Looping per-dialog sound effects and a background playlist follow the stored sound
 * setting, pause and resume with the activity, and are released in onDestroy. Facebook and Twitter
 * share dialogs build their posts from the controller's current comic, issue, page, panel and
 * dialog line.
 */
package com.welvador.leticenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.welvador.leticenter.Application;
import com.welvador.leticenter.filesystem.Filesystem;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NCreate;
import com.welvador.leticenter.network.requests.NRead;
import com.welvador.leticenter.network.requests.NReadFK;
import com.welvador.leticenter.network.requests.NReadQuery;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.ComicDAO;
import com.welvador.leticenter.persist.dao.ComicIssueDAO;
import com.welvador.leticenter.persist.dao.ComicPageDAO;
import com.welvador.leticenter.persist.dao.ComicSoundDMDAO;
import com.welvador.leticenter.persist.dao.DAO;
import com.welvador.leticenter.persist.dao.DialogLineDAO;
import com.welvador.leticenter.persist.dao.TwitterShareDAO;
import com.welvador.leticenter.persist.dao.impl.ComicDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPageDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicSoundDMDAOImpl;
import com.welvador.leticenter.persist.dao.impl.DialogLineDAOImpl;
import com.welvador.leticenter.persist.dao.impl.SettingsDAOImpl;
import com.welvador.leticenter.persist.dao.impl.TwitterShareDAOImpl;
import com.welvador.leticenter.persist.models.ComicDM;
import com.welvador.leticenter.persist.models.ComicIssueDM;
import com.welvador.leticenter.persist.models.ComicPageDM;
import com.welvador.leticenter.persist.models.ComicPanelDM;
import com.welvador.leticenter.persist.models.ComicSoundDM;
import com.welvador.leticenter.persist.models.DialogLineDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.SettingsDM;
import com.welvador.leticenter.persist.models.TwitterShareDM;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.sync.SyncManager;
import com.welvador.leticenter.ui.controller.ComicReaderController;
import com.welvador.leticenter.ui.controller.ComicReaderController.ReaderMode;
import com.welvador.leticenter.ui.ogl2.MyGLSurfaceView;
import com.welvador.leticenter.util.ErrorHandler;
import com.welvador.leticenter.util.GoogleAnalyticsHelper;
import com.welvador.leticenter.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReaderActivity extends Activity implements View.OnClickListener
{

    /**
     * Intent extra and saved-state key for a local comic page id. onCreate copies a saved value
     * into the intent, so onStart handles a restart the same way as a fresh launch.
     */
    public static final String CONTINUE_READING_PAGE_ID = "CONTINUE_READING_PAGE_ID";
    public static final String TAG = "ReaderActivity";

    /**
     * Ids accepted by showMyDialog; each picks one of the three custom dialog layouts built there.
     */
    public static final int CHECK_NET_DIALOG_ID = 101;
    public static final int HELP_DIALOG_ID = 102;
    public static final int FEEDBACK_DIALOG_ID = 103;

    /**
     * Request code for the Twitter share intent; onActivityResult uses it to keep that result away
     * from the Facebook session.
     */
    private static final int TWITTER_SHARE_REQUEST_CODE = 1001;

    /**
     * Only one of mPanelImageView and mPanelImageSurfaceView is shown, chosen by isGL2Supported;
     * each setPanelImage overload writes to one of them.
     */
    private ImageView mPanelImageView;
    private MyGLSurfaceView mPanelImageSurfaceView;
    private TextView mPageInfoTV;
    private Button mReadModeButton;
    private ImageView mDialogHeadImageView;
    private ImageView mSoundButton, mFbButton, mTwitterButton;
    private TextView mProgressBar;
    private View mReaderView;
    private TextSwitcher mDialogLineTV;

    private ComicReaderController mReaderController;
    private ReaderMode mReaderMode;

    /**
     * Loaded once in onCreate and reused by every dialog built later; they stay null until
     * onCreate has run.
     */
    private Typeface titleFont = null;
    private Typeface descFont = null;
    private Typeface btFont = null;

    /**
     * Exists only after initBackgroundMusic; while it is null, pauseSounds, resumeSounds and
     * stopSounds skip the background playlist.
     */
    private BackgroundSound backgroundSound = null;

    /**
     * Set once in onCreate. It chooses the panel view and decides whether the GL view gets the
     * lifecycle calls.
     */
    boolean isGL2Supported = false;
    /**
     * Stops displayProgressBar from posting a new runnable while the bar is already up; only the
     * posted UI-thread runnables write it.
     */
    private boolean mProgressBarVisible = false;
    /**
     * Sound effects that have been started, keyed by sound file name. SoundEffect.start adds an
     * entry and SoundEffect.stop removes it, so the map holds only players that have not been
     * released.
     */
    private Map<String, SoundEffect> mSoundEffectsMap = new HashMap<String, ReaderActivity.SoundEffect>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //sync request
        SyncManager.syncRecords(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        // The database must be ready before settingsDM is read below and before any DAO in this
        // class is used.
        DatabaseManager.getInstance(true).init();

        // After the system recreates the activity, the saved page id becomes an intent extra, so
        // the lookups below and in onStart find it under the same key.
        if (savedInstanceState != null && savedInstanceState.containsKey(CONTINUE_READING_PAGE_ID))
        {
            getIntent().putExtra(CONTINUE_READING_PAGE_ID, savedInstanceState.getInt(CONTINUE_READING_PAGE_ID));
        }
        mPanelImageView = (ImageView) findViewById(R.id.panelImageVIew);
        mPanelImageSurfaceView = (MyGLSurfaceView) findViewById(R.id.panelImageSurfaceView);

        mPageInfoTV = (TextView) findViewById(R.id.pageInfoTV);
        mReadModeButton = (Button) findViewById(R.id.readModeButton);

        mDialogHeadImageView = (ImageView) findViewById(R.id.dialogHeadImageView);
        mProgressBar = (TextView) findViewById(R.id.progressBar);
        mReaderView = findViewById(R.id.readerView);
        mDialogLineTV = (TextSwitcher) findViewById(R.id.dialogLineEditText);
        mSoundButton = (ImageView) findViewById(R.id.soundToggle);
        mFbButton = (ImageView) findViewById(R.id.fbLike);
        mTwitterButton = (ImageView) findViewById(R.id.twitterFollow);

        //views initialization
        titleFont = Typeface.createFromAsset(getAssets(), "Signoria Bold.ttf");
        // Two of the three fonts come from the application context's assets and one from this
        // activity's; the files are the same either way.
        descFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(),
                "ClearSans-Regular.ttf");
        btFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(),
                "ClearSans-Bold.ttf");

        // Checked once; the result fixes the panel view for the life of the activity.
        isGL2Supported = MyGLSurfaceView.checkGL20Support();
        // Only one of the two panel views is shown, and it takes the swipes and taps.
        if (isGL2Supported)
        {
            mPanelImageSurfaceView.setVisibility(View.VISIBLE);
            mPanelImageSurfaceView.init();
            // The GL view gets only the gesture listener, so taps reach handleOnScreenTapped
            // through onSingleTapConfirmed.
            mPanelImageSurfaceView.setOnTouchListener(new SwipeGestureListener(this));
        }
        else
        {
            // Fallback path: the ImageView gets both a click listener and the gesture listener.
            mPanelImageView.setVisibility(View.VISIBLE);
            mPanelImageView.setOnClickListener(this);
            mPanelImageView.setOnTouchListener(new SwipeGestureListener(this));
        }

        mSoundButton.setOnClickListener(this);
        mFbButton.setOnClickListener(this);
        mTwitterButton.setOnClickListener(this);
        mReadModeButton.setOnClickListener(this);

        // Sound off shows the delete icon and sound on the accept icon. Any other value leaves the
        // layout's icon.
        if (DatabaseManager.getInstance(true).settingsDM.renderBackgroundMusicFlag == SettingsDM.READER_BACKGROUND_MUSIC_OFF)
        {
            mSoundButton.setImageResource(R.drawable.sound_delete);
        }
        else if (DatabaseManager.getInstance(true).settingsDM.renderBackgroundMusicFlag == SettingsDM.READER_BACKGROUND_MUSIC_ON)
        {
            mSoundButton.setImageResource(R.drawable.sound_accept);
        }

        // The dialogLine dimension is read as text and its whole-number part is kept. For example
        // "18.0sp" gives index 2 at '.' and parses "18"; "18sp" has no '.', so 's' at index 2 is
        // used instead. With neither character present, substring(0, -1) throws.
        String fontSizeStr = Application.getInstance().getAppContext().getString(R.dimen.dialogLine);
        int separatorIndex = fontSizeStr.indexOf('.');
        if (separatorIndex == -1)
        {
            separatorIndex = fontSizeStr.indexOf('s');
        }
        final int dialogFontSize = Integer.parseInt(fontSizeStr.substring(0, separatorIndex));
        // The TextSwitcher swaps between two views made here. Each setText brings the new text in
        // with the slide-in animation set below and moves the old text out with the slide-out.
        mDialogLineTV.setFactory(new ViewSwitcher.ViewFactory()
        {

            @Override
            public View makeView()
            {
                TextView myText = new TextView(ReaderActivity.this);
                // descFont set here is replaced a few lines below by the face loaded from the
                // KOMIKAX_ asset, so that face is the one shown.
                myText.setTypeface(descFont);
                myText.setGravity(Gravity.TOP);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialogFontSize);
                myText.setTextColor(Color.parseColor("#ffffff"));

                // The asset is loaded again on each makeView call, which happens once per view the
                // switcher makes.
                Typeface tf = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(),
                        "KOMIKAX_.ttf");
                myText.setTypeface(tf);

                return myText;
            }
        });

        // Platform slide animations: new dialog lines come in from the left and old ones leave to
        // the right.
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        mDialogLineTV.setInAnimation(in);
        mDialogLineTV.setOutAnimation(out);

        mPageInfoTV.setTypeface(descFont);
        mReadModeButton.setTypeface(btFont);

        // A non-zero CONTINUE_READING_PAGE_ID wins over the plain "id" extra, and zero stands for
        // absent in both.
        int comicPageId = getIntent().getIntExtra(CONTINUE_READING_PAGE_ID, 0);
        if (comicPageId == 0)
        {
            comicPageId = getIntent().getIntExtra("id", 0);
        }

        // Reads the page by local id and then its issue through the page's comicIssueId; both
        // models are local to this block.
        if (comicPageId > 0)
        {
            ComicPageDAO comicPageDAO = new ComicPageDAOImpl();
            ComicPageDM comicPageDM = new ComicPageDM();
            comicPageDM.id = comicPageId;
            comicPageDAO.read(comicPageDM);

            ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();
            ComicIssueDM comicIssueDM = new ComicIssueDM();
            comicIssueDM.id = comicPageDM.comicIssueId;
            comicIssueDAO.read(comicIssueDM);
        }
    }

    /**
     * Replaces backgroundSound with a playlist over the given file names. start() only prepares
     * the first file, so playback begins on the next resume(), such as resumeSounds from onResume,
     * and only while sound is on.
     */
    public void initBackgroundMusic(String[] _soundFiles)
    {
        backgroundSound = new BackgroundSound(_soundFiles);
        backgroundSound.start();
    }

    @Override
    public void onWindowFocusChanged(boolean _hasFocus)
    {
        if (mReaderController != null)
        {
            if (_hasFocus)
            {
                if (mReaderController.mAutoReader != null && mReaderController.mAutoReader.isPaused())
                {
                    mReaderController.mAutoReader.proceed();
                }
            }
            else
            {
                if (mReaderController.mAutoReader != null && !mReaderController.mAutoReader.isPaused())
                {
                    mReaderController.mAutoReader.pause();
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The GL view is told about pause and resume only on the GL path; the ImageView path has
        // nothing to forward.
        if (isGL2Supported)
        {
            mPanelImageSurfaceView.onPause();
        }
        // Pausing keeps the players and their map entries, so resumeSounds can continue the same
        // sounds.
        pauseSounds();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Activates Facebook app event logging for the app id in the string resources on every
        // resume.
        AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.app_id));
        if (mReaderController != null)
        {
            // Null until onStart or FetchRecordsTask has built the controller, so the first
            // onResume after a link launch skips this.
            mReaderController.resumeAutoReader();
        }
        if (isGL2Supported)
        {
            mPanelImageSurfaceView.onResume();
        }
        resumeSounds();
    }

    /**
     * Plays the sound effect whose ComicSoundDM has the given server id, passed as text. Null or
     * blank input is ignored, and non-numeric input is logged and dropped. The first matching
     * record's name serves as both the file name and the map key.
     */
    public void playSoundEffect(String _serverId)
    {
        if (_serverId != null && _serverId.trim().length() > 0)
        {
            try
            {
                int id = Integer.parseInt(_serverId);
                ComicSoundDMDAO comicSoundDMDAO = new ComicSoundDMDAOImpl();
                List<ModelDM> comicSounds = comicSoundDMDAO.readField("serverId", id);
                if (!comicSounds.isEmpty())
                {
                    String name = ((ComicSoundDM) comicSounds.get(0)).name;
                    SoundEffect soundEffect = mSoundEffectsMap.get(name);
                    // An effect missing from the map is either new or was stopped and released, so
                    // a fresh player is created. resume() starts it and adds it to the map, but
                    // only while sound is on; otherwise the new player is released.
                    if (soundEffect == null)
                    {
                        soundEffect = new SoundEffect(name);
                    }
                    soundEffect.resume();
                    if (mSoundEffectsMap.get(name) != soundEffect)
                    {
                        soundEffect.player.release();
                    }
                }
            }
            catch (NumberFormatException nfe)
            {
                Log.e(ReaderActivity.class.getName(), "", nfe);
            }
        }
    }

    /**
     * Stops the effect for the given server id if it is in the map. stop() releases the player and
     * removes it from the map, so a later playSoundEffect for the same name builds a new player.
     */
    public void stopSoundEffect(String _serverId)
    {
        if (_serverId != null && _serverId.trim().length() > 0)
        {
            try
            {
                int id = Integer.parseInt(_serverId);
                ComicSoundDMDAO comicSoundDMDAO = new ComicSoundDMDAOImpl();
                List<ModelDM> comicSounds = comicSoundDMDAO.readField("serverId", id);
                if (!comicSounds.isEmpty())
                {
                    String name = ((ComicSoundDM) comicSounds.get(0)).name;
                    SoundEffect soundEffect = mSoundEffectsMap.get(name);
                    if (soundEffect != null)
                    {
                        soundEffect.stop();
                    }
                }
            }
            catch (NumberFormatException nfe)
            {
                Log.e(ReaderActivity.class.getName(), "", nfe);
            }
        }
    }

    /**
     * Used by onPause and by the sound toggle when sound is switched off; effects stay in the map
     * so they can be resumed.
     */
    private void pauseSounds()
    {
        if (backgroundSound != null)
        {
            backgroundSound.pause();
        }

        for (SoundEffect soundEffect : mSoundEffectsMap.values())
        {
            soundEffect.pause();
        }
    }

    /**
     * Each resume re-reads the sound setting, so with sound off this call leaves everything
     * silent.
     */
    private void resumeSounds()
    {
        if (backgroundSound != null)
        {
            backgroundSound.resume();
        }

        for (SoundEffect soundEffect : mSoundEffectsMap.values())
        {
            soundEffect.resume();
        }
    }

    /**
     * Final teardown called from cleanUp: the background player is released, and every effect is
     * stopped, released and removed, leaving the map empty.
     */
    private void stopSounds()
    {
        if (backgroundSound != null)
        {
            backgroundSound.stop();
        }

        // stop() removes the effect from the map, so iterate over a copy
        for (SoundEffect soundEffect : new ArrayList<SoundEffect>(mSoundEffectsMap.values()))
        {
            soundEffect.stop();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (mReaderController == null)
        {
            mReaderMode = ReaderMode.MANUAL;
            // The screen is kept on so automatic reading is not cut off by the screen timeout.
            if (DatabaseManager.getInstance(true).settingsDM.readerMode == SettingsDM.READER_MODE_AUTO)
            {
                mReaderMode = ReaderMode.AUTO;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // A "URL" extra takes precedence over the page id extras. Its query carries server ids
            // for page, dialog, comic and issue, built and URL-encoded as a whole by
            // showTwShareDialog. Without a '?', indexOf gives -1 and the whole string is used as
            // the query.
            String url = getIntent().getStringExtra("URL");
            if (url != null) // comic read URL link passed
            {
                String urlParams = url.substring(url.indexOf('?') + 1);
                try
                {
                    // Decoding turns an encoded query such as "pageId%3D7%26dialogId%3D3" back
                    // into "pageId=7&dialogId=3" before it is split. UTF-8 is a charset every Java
                    // platform supports, so the empty catch is not reached.
                    urlParams = URLDecoder.decode(urlParams, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                }
                // Each pair must have the form key=value, or keyValue[1] does not exist. All four keys
                // read below must be present and numeric, or Integer.valueOf throws.
                String[] params = urlParams.split("&");

                Map<String, String> paramsMap = new HashMap<String, String>();
                for (String param : params)
                {
                    String[] keyValue = param.split("=");
                    paramsMap.put(keyValue[0], keyValue[1]);
                }
                int pageId = Integer.valueOf(paramsMap.get("pageId"));
                int dialogId = Integer.valueOf(paramsMap.get("dialogId"));
                int comicId = Integer.valueOf(paramsMap.get("comicId"));
                int issueId = Integer.valueOf(paramsMap.get("issueId"));

                // mReaderController stays null until this task's onPostExecute builds it, or until
                // the task fails and finishes the activity.
                new FetchRecordsTask(pageId, dialogId, comicId, issueId).execute();
            }
            else
            {
                // A saved or resumed page id builds the controller with the last flag true, and
                // the plain "id" extra with false.
                int continueReadingPageId = getIntent().getIntExtra(CONTINUE_READING_PAGE_ID, 0);
                if (continueReadingPageId == 0)
                {
                    int comicPageId = getIntent().getIntExtra("id", 0);
                    // With neither id present, the method returns before toggleReadModeButton and
                    // the tracker start, leaving no controller.
                    if (comicPageId == 0)
                    {
                        //invalid id event!
                        return;
                    }
                    mReaderController = new ComicReaderController(this, comicPageId, mReaderMode, false);
                }
                else
                {
                    mReaderController = new ComicReaderController(this, continueReadingPageId, mReaderMode, true);
                }
            }
            // The button label is the mode's toString(), so it always shows the mode chosen above.
            toggleReadModeButton(mReaderMode.toString());
        }

        // Paired with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    /**
     * Turns the server ids from a shared link into local ids, in the order comic, issue, page,
     * then dialog line. Each step reads a local id set by the step before it: issues are stored
     * under localComicId, pages under localIssueId, and dialog lines are looked up under
     * localPageId. The result is SUCCESS or FAIL, and onPostExecute uses it on the UI thread.
     */
    private class FetchRecordsTask extends AsyncTask<Void, Void, Integer>
    {
        private int pageId;
        private int dialogId;
        private int comicId;
        private int issueId;
        /**
         * Result codes returned by doInBackground and compared in onPostExecute.
         */
        final int SUCCESS = 0;
        final int FAIL = 1;
        /**
         * Local row ids matching the link's server ids. They come from an existing local record or
         * from the persist methods when a stored record's serverId matches; if neither happens
         * they stay 0.
         */
        private int localComicId;
        private int localIssueId;
        private int localPageId;
        /**
         * Dialog line index handed to the controller. In AUTO mode it is one less than in MANUAL
         * mode.
         */
        private int dialogIdx;

        /**
         * Counts of locally stored records, set as side effects of getLocalRecord and passed to
         * the server requests together with displayOrder minus the count.
         */
        private int issuesCount;
        private int comicsCount;
        private int pagesCount;

        public FetchRecordsTask(int _pageId, int _dialogId, int _comicId, int _issueId)
        {
            pageId = _pageId;
            dialogId = _dialogId;
            comicId = _comicId;
            issueId = _issueId;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Comic step: look for a local comic with the link's serverId. If there is none, read
            // that comic from the server, then request this partner's comics using comicsCount and
            // its displayOrder, and store every comic returned. For example, with 3 comics stored
            // and a displayOrder of 5, the request gets 3 and 5 - 3 = 2.
            ModelDM localRecord = getLocalRecord(new ComicDAOImpl());
            if (localRecord == null)
            {
                NRequest nRequest = new NRead(comicId, PersistConstants.COMICDM_TYPE);
                NRequest.HandleRequestRet handleRequestRet = nRequest.handleRequest();
                // A null response or an empty result at any step returns FAIL, and onPostExecute
                // then closes the activity.
                if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty())
                {
                    return FAIL;
                }

                ServerDM readComic = handleRequestRet.readRecords.get(0);
                // The query joins comics to partners and keeps only rows for the configured
                // PARTNER_ID.
                String queryValue = "SELECT comicm.* FROM comicm INNER JOIN (partnercomicm INNER JOIN partnerm ON partnerm.id = partnercomicm.partnerid) ON comicm.id = partnercomicm.comicid WHERE partnerm.id = "
                        + String.valueOf(PersistConstants.PARTNER_ID);
                NRequest comicsRequest = new NReadQuery(queryValue, "displayOrder", 0, comicsCount,
                        readComic.displayOrder - comicsCount, PersistConstants.COMICDM_TYPE);
                handleRequestRet = comicsRequest.handleRequest();

                if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty())
                {
                    return FAIL;
                }

                List<ServerDM> fetchedComics = handleRequestRet.readRecords;
                persistFetchedComics(fetchedComics);
            }
            else
            {
                // Already stored, so localComicId comes from the local row and nothing is fetched.
                localComicId = localRecord.id;
            }

            // Must follow the comic step, because getLocalRecord counts issues under localComicId.
            localRecord = getLocalRecord(new ComicIssueDAOImpl());
            if (localRecord == null)
            {
                NRequest nRequest = new NRead(issueId, PersistConstants.COMICISSUEDM_TYPE);
                NRequest.HandleRequestRet handleRequestRet = nRequest.handleRequest();

                if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty())
                {
                    return FAIL;
                }

                ServerDM readIssue = handleRequestRet.readRecords.get(0);
                List<String> fieldNames = new ArrayList<String>();
                fieldNames.add("comicID");

                List<Object> fieldValues = new ArrayList<Object>();
                // The server filter uses the comic's server id from the link, not the local id.
                fieldValues.add(comicId);

                NRequest issuesRequest = new NReadFK(fieldNames, fieldValues, "displayOrder", 0,
                        issuesCount, readIssue.displayOrder - issuesCount, PersistConstants.COMICISSUEDM_TYPE);
                handleRequestRet = issuesRequest.handleRequest();

                if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty())
                {
                    return FAIL;
                }

                List<ServerDM> fetchedIssues = handleRequestRet.readRecords;
                persistFetchedIssues(fetchedIssues);
            }
            else
            {
                localIssueId = localRecord.id;
            }

            // Must follow the issue step, because getLocalRecord counts pages under localIssueId.
            localRecord = getLocalRecord(new ComicPageDAOImpl());
            if (localRecord == null)
            {
                NRequest nRequest = new NRead(pageId, PersistConstants.COMICPAGEDM_TYPE);
                NRequest.HandleRequestRet handleRequestRet = nRequest.handleRequest();

                if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty())
                {
                    return FAIL;
                }

                ServerDM readPage = handleRequestRet.readRecords.get(0);
                List<String> fieldNames = new ArrayList<String>();
                fieldNames.add(com.welvador.leticenter.server.persist.models.ComicPageDM.COMIC_ISSUE_ID);

                List<Object> fieldValues = new ArrayList<Object>();
                // The server filter uses the issue's server id from the link.
                fieldValues.add(issueId);

                NRequest pagesRequest = new NReadFK(fieldNames, fieldValues, "displayOrder", 0,
                        pagesCount, readPage.displayOrder - pagesCount, PersistConstants.COMICPAGEDM_TYPE);
                handleRequestRet = pagesRequest.handleRequest();
                if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty())
                {
                    return FAIL;
                }

                List<ServerDM> fetchedPages = handleRequestRet.readRecords;
                persistFetchedPages(fetchedPages);
            }
            else
            {
                localPageId = localRecord.id;
            }

            // Dialog step: getLocalRecord scans the stored lines of localPageId and sets dialogIdx
            // on a serverId match. Only when the page has no stored lines is the line read from
            // the server and its index taken from displayOrder.
            localRecord = getLocalRecord(new DialogLineDAOImpl());
            if (localRecord == null)
            {
                NRequest nRequest = new NRead(dialogId, PersistConstants.DIALOGLINEDM_TYPE);
                NRequest.HandleRequestRet handleRequestRet = nRequest.handleRequest();
                if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty())
                {
                    return FAIL;
                }

                ServerDM readDialog = handleRequestRet.readRecords.get(0);
                // The index comes from the server displayOrder: displayOrder 4 gives 3 in MANUAL
                // mode and 2 in AUTO mode.
                if (mReaderMode == ReaderMode.MANUAL)
                {
                    dialogIdx = readDialog.displayOrder - 1;
                    Logger.logToConsole("Set mCurrentDialogueIdx = " + dialogIdx);
                }
                else
                {
                    dialogIdx = readDialog.displayOrder - 2;
                    Logger.logToConsole("Set mCurrentDialogueIdx = " + dialogIdx);
                }
            }
            // SUCCESS is returned once every step has either found or fetched its record. When
            // local lines exist but none matches dialogId, dialogIdx stays 0.
            return SUCCESS;
        }

        /**
         * Copies each server comic into a new local ComicDM and creates it, one record per fetched
         * comic.
         */
        private void persistFetchedComics(List<ServerDM> _fetchedComics)
        {
            ComicDAO comicDAO = new ComicDAOImpl();
            for (int i = 0; i < _fetchedComics.size(); i++)
            {
                com.welvador.leticenter.server.persist.models.ComicDM serverComicDM = (com.welvador.leticenter.server.persist.models.ComicDM) _fetchedComics.get(i);
                ComicDM localComicDM = new ComicDM();
                localComicDM.serverId = serverComicDM.id;
                localComicDM.description = serverComicDM.description;
                localComicDM.name = serverComicDM.name;
                localComicDM.coverImageUrl = serverComicDM.coverImageUrl;
                localComicDM.fbButtonAction = serverComicDM.fbButtonAction;
                localComicDM.twitButtonAction = serverComicDM.twitButtonAction;
                localComicDM.smsButtonAction = serverComicDM.smsButtonAction;
                localComicDM.displayOrder = serverComicDM.displayOrder;

                comicDAO.create(localComicDM);
                // The id read after create becomes localComicId for the comic the link names; if
                // no fetched comic matches, localComicId keeps its earlier value.
                if (localComicDM.serverId == comicId)
                {
                    localComicId = localComicDM.id;
                }
            }
        }

        /**
         * Every fetched issue is stored under localComicId, which is why the comic step must
         * finish first.
         */
        private void persistFetchedIssues(List<ServerDM> _fetchedIssues)
        {
            ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();
            for (int i = 0; i < _fetchedIssues.size(); i++)
            {
                com.welvador.leticenter.server.persist.models.ComicIssueDM comicIssueDM = (com.welvador.leticenter.server.persist.models.ComicIssueDM) _fetchedIssues.get(i);
                ComicIssueDM localComicIssueDM = new ComicIssueDM();
                localComicIssueDM.serverId = comicIssueDM.id;
                localComicIssueDM.comicId = localComicId;
                localComicIssueDM.price = comicIssueDM.price;
                localComicIssueDM.pricePerPage = comicIssueDM.pricePerPage;
                localComicIssueDM.pageCount = comicIssueDM.pageCount;
                localComicIssueDM.coverImageUrl = comicIssueDM.coverImageUrl;
                localComicIssueDM.description = comicIssueDM.description;
                localComicIssueDM.name = comicIssueDM.name;
                localComicIssueDM.displayOrder = comicIssueDM.displayOrder;
                localComicIssueDM.lastPushDateTimeSeconds = comicIssueDM.lastPushDateTimeSeconds;
                localComicIssueDM.pushPeriodSeconds = comicIssueDM.pushPeriodSeconds;
                localComicIssueDM.bgSound = comicIssueDM.bgSound;

                comicIssueDAO.create(localComicIssueDM);
                // Records the local id of the issue the link names, for the page step and for
                // getLocalRecord's page count.
                if (localComicIssueDM.serverId == issueId)
                {
                    localIssueId = localComicIssueDM.id;
                }
            }
        }

        /**
         * Stores fetched pages under localIssueId. Pages with displayOrder 1 or 2 of the issue
         * whose displayOrder is 1 are stored unlocked even when the server marks them locked.
         */
        private void persistFetchedPages(List<ServerDM> _fetchedPages)
        {
            ComicPageDAO comicPageDAO = new ComicPageDAOImpl();
            for (int i = 0; i < _fetchedPages.size(); i++)
            {
                com.welvador.leticenter.server.persist.models.ComicPageDM comicPageDM = (com.welvador.leticenter.server.persist.models.ComicPageDM) _fetchedPages.get(i);
                ComicPageDM localComicPageDM = new ComicPageDM();
                localComicPageDM.serverId = comicPageDM.id;
                localComicPageDM.comicIssueId = localIssueId;
                localComicPageDM.coverImageUrl = comicPageDM.coverImageUrl;
                localComicPageDM.panelCount = comicPageDM.panelCount;
                localComicPageDM.dialogueCount = comicPageDM.dialogueCount;
                localComicPageDM.displayOrder = comicPageDM.displayOrder;
                localComicPageDM.locked = comicPageDM.locked;
                //check if page is locked
                boolean locked = localComicPageDM.locked == ComicPageDM.LOCKED_ON;
                //check if the issue is the first 1 of the comic
                ComicIssueDM pageIssueDM = new ComicIssueDM();
                pageIssueDM.id = localIssueId;
                // The issue is read once per page inside the loop to get its displayOrder.
                new ComicIssueDAOImpl().read(pageIssueDM);

                boolean isFirstIssue = pageIssueDM.displayOrder == 1;

                // Example: page displayOrder 2 in an issue with displayOrder 1, locked on the
                // server, is stored as LOCKED_OFF; page 3 of the same issue stays locked.
                if (((localComicPageDM.displayOrder == 1) || (localComicPageDM.displayOrder == 2)) &&
                        (isFirstIssue && locked))
                {
                    localComicPageDM.locked = ComicPageDM.LOCKED_OFF;
                }

                comicPageDAO.create(localComicPageDM);
                // Records the local id of the page the link names; onPostExecute opens the reader
                // at it.
                if (localComicPageDM.serverId == pageId)
                {
                    localPageId = localComicPageDM.id;
                }
            }
        }

        /**
         * Looks up a local record by the link's ids, choosing the query by DAO type. As side
         * effects it fills the count used by the next server request or, for dialog lines, sets
         * dialogIdx. It returns the first record found, or null when there is none.
         */
        private ModelDM getLocalRecord(DAO _dao)
        {
            ModelDM localRecord = null;
            List<ModelDM> records = new ArrayList<ModelDM>();
            if (_dao instanceof ComicDAO)
            {
                // comicsCount counts every stored comic, not only this partner's.
                records = _dao.readForeignKey("serverId", comicId);
                comicsCount = _dao.readAll().size();
            }
            else if (_dao instanceof ComicIssueDAO)
            {
                records = _dao.readForeignKey("serverId", issueId);
                // Issues are counted only under the local comic resolved by the previous step.
                issuesCount = _dao.readForeignKey("comicId", localComicId).size();
            }
            else if (_dao instanceof ComicPageDAO)
            {
                records = _dao.readForeignKey("serverId", pageId);
                // Pages are counted only under the local issue resolved by the previous step.
                pagesCount = _dao.readForeignKey("comicIssueId", localIssueId).size();
            }
            else if (_dao instanceof DialogLineDAO)
            {
                // Dialog lines are fetched by page, so the record returned is the page's first
                // line rather than the matched one; doInBackground only tests it for null.
                records = _dao.readForeignKey("comicPageId", localPageId);
                for (int i = 0; i < records.size(); i++)
                {
                    ModelDM record = records.get(i);
                    if (record.serverId == dialogId)
                    {
                        if (mReaderMode == ReaderMode.MANUAL)
                        {
                            // MANUAL mode uses the line's position in the list; AUTO uses one
                            // less, so a match at position 0 gives -1.
                            dialogIdx = i;
                            Logger.logToConsole("Set mCurrentDialogueIdx = " + dialogIdx);
                        }
                        else
                        {
                            dialogIdx = i - 1;
                            Logger.logToConsole("Set mCurrentDialogueIdx = " + dialogIdx);
                        }
                        break;
                    }
                }
            }
            if (!records.isEmpty())
            {
                localRecord = records.get(0);
            }

            return localRecord;
        }

        /**
         * Runs on the UI thread. SUCCESS builds the controller at localPageId with the computed
         * dialog index, and FAIL closes the activity.
         */
        @Override
        protected void onPostExecute(Integer result)
        {
            if (result == SUCCESS)
            {
                mReaderController = new ComicReaderController(ReaderActivity.this, localPageId, mReaderMode, dialogIdx);
            }
            else
            {
                finish();
            }
        }

    }

    /**
     * Builds and shows one of three dialogs in the getDialogInstance window size; any other id
     * does nothing.
     */
    public void showMyDialog(int _id)
    {
        switch (_id)
        {
            case CHECK_NET_DIALOG_ID:
            {
                // The layout is inflated through the application context; the dialog itself is
                // created with this activity.
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.message_dialog, null, false);

                TextView titleTV = (TextView) view.findViewById(R.id.title);
                titleTV.setText("Comic Reader Error");
                titleTV.setTypeface(titleFont);

                TextView msgTV = (TextView) view.findViewById(R.id.message);
                msgTV.setTypeface(descFont);
                msgTV.setText("Couldn't fetch comic page details. Please check your internet connection!");

                Button okButton = (Button) view.findViewById(R.id.okButton);
                okButton.setTypeface(btFont);

                final Dialog dialog = getDialogInstance();

                okButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // openPagesScreen reads mReaderController, so this path expects a
                        // controller to exist.
                        dialog.dismiss();
                        openPagesScreen();
                    }
                });

                dialog.setContentView(view);
                dialog.show();
                break;
            }
            case HELP_DIALOG_ID:
            {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.help_dialog, null, false);

                TextView titleTV = (TextView) view.findViewById(R.id.title);
                titleTV.setText("HELP");
                titleTV.setTypeface(titleFont);

                TextView msgTV = (TextView) view.findViewById(R.id.message);
                msgTV.setText(getResources().getString(R.string.reader_help));
                msgTV.setTypeface(descFont);

                Button okButton = (Button) view.findViewById(R.id.okButton);
                okButton.setTypeface(btFont);

                Button feedBackButton = (Button) view.findViewById(R.id.feedBackButton);
                feedBackButton.setTypeface(btFont);

                final Dialog dialog = getDialogInstance();

                okButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                // Feedback closes the help dialog, logs an analytics event, then opens the
                // feedback dialog through this same method.
                feedBackButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        GoogleAnalyticsHelper.handleEvent(ReaderActivity.this,
                                "help_dialog", "button_press", "feedback_button");
                        showMyDialog(FEEDBACK_DIALOG_ID);
                    }
                });

                dialog.setContentView(view);
                dialog.show();
                break;
            }
            case FEEDBACK_DIALOG_ID:
            {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.feedback_dialog, null, false);

                TextView titleTV = (TextView) view.findViewById(R.id.title);
                titleTV.setTypeface(titleFont);

                final EditText feedBackEditText = (EditText) view.findViewById(R.id.feedBackET);

                Button sendButton = (Button) view.findViewById(R.id.sendButton);
                sendButton.setTypeface(btFont);

                Button closeButton = (Button) view.findViewById(R.id.closeButton);
                closeButton.setTypeface(btFont);

                final Dialog dialog = getDialogInstance();

                // Send closes the dialog and starts FeedbackAsyncTask only when the trimmed text
                // is non-empty.
                sendButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        String feedback = feedBackEditText.getText().toString().trim();
                        if (feedback.length() > 0)
                        {
                            new FeedbackAsyncTask(feedback).execute();
                        }
                    }
                });
                closeButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);
                dialog.show();
                break;
            }
        }
    }

    /**
     * Shows a choice between following and sharing on Twitter; both actions read from
     * mReaderController.
     */
    public void showTwShareDialog()
    {

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tw_share_dialog, null, false);

        TextView twFollowTV = (TextView) view.findViewById(R.id.twFollowTV);
        twFollowTV.setTypeface(btFont);

        TextView twShareTV = (TextView) view.findViewById(R.id.twShareTV);
        twShareTV.setTypeface(btFont);

        // The window width is 90% of the smaller display side. For example, a 1080 by 1920 display
        // gives w 972 and h 1728, so the width is 972.
        final Dialog dialog = new Dialog(this, R.style.transparent_dialog)
        {
            @Override
            protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                int w = (int) (Application.getInstance().getDisplayWidth() * 0.9);
                int h = (int) (Application.getInstance().getDisplayHeight() * 0.9);
                int width = (w > h) ? h : w;
                getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        };
        view.findViewById(R.id.twFollow).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                dialog.dismiss();
                // Follow opens the comic's twitButtonAction as a URL and logs the event only when
                // that text is not blank; otherwise the dialog just closes.
                if (mReaderController.getComicDM().twitButtonAction.trim().length() != 0)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mReaderController.getComicDM().twitButtonAction)));
                    GoogleAnalyticsHelper.handleEvent(ReaderActivity.this,
                            "comic_reader", "button_press", "twitter_follow_"
                                    + mReaderController.getComicDM().name.replace(' ', '_'));
                }

            }
        });

        view.findViewById(R.id.twShare).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                GoogleAnalyticsHelper.handleEvent(ReaderActivity.this,
                        "comic_reader", "button_press", "twitter_share_" + mReaderController.getComicDM().name.replace(
                                ' ', '_'));

                // Share reuses a stored TwitterShareDM for the current dialog line's server id.
                // Otherwise it first creates a share record on the server and stores a local copy,
                // so later shares of the same line skip the network call.
                final ComicPanelDM currentPanel = mReaderController.getCurrentPanel();
                final DialogLineDM currentDialog = mReaderController.getCurrentDialogLine();
                final ComicDM currentComic = mReaderController.getComicDM();
                final ComicIssueDM currentIssue = mReaderController.getComicIssueDM();
                final ComicPageDM currentPage = mReaderController.getCurrentComicPage();

                final int dialogId = currentDialog.serverId;

                final TwitterShareDAO twitterShareDAO = new TwitterShareDAOImpl();
                List<ModelDM> twitterShareDMList = twitterShareDAO.readField(TwitterShareDM.DIALOG_ID, dialogId);

                if (twitterShareDMList.isEmpty())
                {

                    final String title = currentComic.name + " - " + currentIssue.name;
                    // Extra query parameters are appended to the panel image URL for the shared
                    // image.
                    final String image_src = currentPanel.imageUrl + "&sl=450&sw=840";
                    final String name_googleplay = getString(R.string.app_name);
                    final String id_googleplay = getPackageName();
                    // The four server ids are encoded as one value, so the whole query rides
                    // inside the link; onStart's URL branch decodes and splits it back.
                    String queryString = "pageId=" + currentPage.serverId + "&dialogId=" + currentDialog.serverId
                            + "&comicId=" + currentComic.serverId + "&issueId=" + currentIssue.serverId;
                    try
                    {
                        queryString = URLEncoder.encode(queryString, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        ErrorHandler.handleError(TAG,
                                1271, e);
                    }
                    final String url_googleplay = "wts://shujaazonline/read?" + queryString;
                    final String description = currentDialog.line;

                    // The progress dialog opens on the UI thread before the background NCreate
                    // request and closes in onPostExecute, whatever the result.
                    new AsyncTask<Void, Void, Integer>()
                    {
                        private Dialog mProgressDialog = null;

                        protected void onPreExecute()
                        {
                            mProgressDialog = new ProgressDialog(ReaderActivity.this, R.style.transparent_dialog,
                                    "Please Wait...");
                            mProgressDialog.show();
                        }

                        protected Integer doInBackground(Void... params)
                        {
                            com.welvador.leticenter.server.persist.models.TwitterShareDM twitterShareDM = new com.welvador.leticenter.server.persist.models.TwitterShareDM();
                            twitterShareDM.site = "@ComicFeedUser";
                            twitterShareDM.title = title;
                            twitterShareDM.image_src = image_src;
                            twitterShareDM.name_googleplay = name_googleplay;
                            twitterShareDM.url_googleplay = url_googleplay;
                            twitterShareDM.id_googleplay = id_googleplay;
                            twitterShareDM.description = description;

                            NRequest nReq = new NCreate(twitterShareDM);
                            NRequest.HandleRequestRet handleRequestRet = nReq.handleRequest();
                            // A null response gives 0, which onPostExecute treats as failure.
                            return (handleRequestRet != null) ? handleRequestRet.recordID : 0;
                        }

                        @Override
                        protected void onPostExecute(Integer result)
                        {
                            mProgressDialog.dismiss();

                            // A positive id is the new server record: it is stored locally under
                            // the dialog id and then tweeted.
                            if (result > 0)
                            {
                                TwitterShareDM localTwitterShareDM = new TwitterShareDM();
                                localTwitterShareDM.serverId = result;
                                localTwitterShareDM.dialogId = dialogId;
                                localTwitterShareDM.site = "@ComicFeedUser";
                                localTwitterShareDM.title = title;
                                localTwitterShareDM.image_src = image_src;
                                localTwitterShareDM.name_googleplay = name_googleplay;
                                localTwitterShareDM.url_googleplay = url_googleplay;
                                localTwitterShareDM.id_googleplay = id_googleplay;
                                localTwitterShareDM.description = description;

                                twitterShareDAO.create(localTwitterShareDM);
                                publishTweet(result);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(),
                                        "Twitter share failed. Please try again!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute();
                }
                else
                {
                    // A stored share is reused by its server id without any network call.
                    ModelDM twitterShareDM = twitterShareDMList.get(0);
                    publishTweet(twitterShareDM.serverId);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sends a share link for the given share record id to the first installed activity whose class
     * name contains "twitter". The "t" parameter holds the current time in milliseconds, so each
     * call's text differs. If no such activity resolves, a toast says so.
     */
    public void publishTweet(int _id)
    {
        String shareLink = "@ComicFeedUser\nhttp://comics.example/share.php?id=" + _id + "&t="
                + System.currentTimeMillis();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);

        String appName = "twitter";
        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent,
                0);
        final int len = activityList.size();
        Logger.logToConsole("Length: " + len);
        for (int i = 0; i < len; i++)
        {
            ResolveInfo app = activityList.get(i);
            Logger.logToConsole("Apps on share list: " + app.activityInfo.name);
            if (app.activityInfo.name.contains(appName))
            {
                Logger.logToConsole("Found package: " + app.activityInfo.name);
                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                        activity.name);
                shareIntent.setComponent(name);
                // Uses TWITTER_SHARE_REQUEST_CODE so onActivityResult does not hand this result to
                // the Facebook session.
                startActivityForResult(shareIntent, TWITTER_SHARE_REQUEST_CODE);
                return;
            }
        }
        Toast.makeText(getApplicationContext(), "Twitter app not found", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a choice between liking and sharing on Facebook, in a window sized the same way as the
     * Twitter dialog.
     */
    public void showFbShareDialog()
    {

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fb_share_dialog, null, false);

        TextView fbLikeTV = (TextView) view.findViewById(R.id.fbLikeTV);
        fbLikeTV.setTypeface(btFont);

        TextView fbShareTV = (TextView) view.findViewById(R.id.fbShareTV);
        fbShareTV.setTypeface(btFont);

        final Dialog dialog = new Dialog(this, R.style.transparent_dialog)
        {
            @Override
            protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                int w = (int) (Application.getInstance().getDisplayWidth() * 0.9);
                int h = (int) (Application.getInstance().getDisplayHeight() * 0.9);
                int width = (w > h) ? h : w;
                getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        };
        view.findViewById(R.id.fbLike).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Like opens the comic's fbButtonAction as a URL and logs the event only when that
                // text is not blank.
                if (mReaderController.getComicDM().fbButtonAction.trim().length() != 0)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mReaderController.getComicDM().fbButtonAction)));
                    GoogleAnalyticsHelper.handleEvent(ReaderActivity.this,
                            "comic_reader", "button_press", "facebook_like_"
                                    + mReaderController.getComicDM().name.replace(' ', '_'));
                }
            }
        });

        view.findViewById(R.id.fbShare).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                GoogleAnalyticsHelper.handleEvent(ReaderActivity.this,
                        "comic_reader", "button_press", "facebook_share_" + mReaderController.getComicDM().name.replace(
                                ' ', '_'));
                // Share logs the event and then goes through the Facebook session before the feed
                // dialog appears.
                publishFeedDialog();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Opens or reuses the active Facebook session, allowing the login UI. The callback shows the
     * feed dialog only when the session reports itself open; other states do nothing.
     */
    private void publishFeedDialog()
    {
        Session.openActiveSession(this, true, new Session.StatusCallback()
        {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {
                if (session.isOpened())
                {
                    showFeedDialog();
                }
            }
        });
    }

    /**
     * Builds a Facebook feed post from the controller's current comic, issue, page, dialog line
     * and panel image. The link carries the same four server ids as the Twitter link, as a plain
     * query string.
     */
    private void showFeedDialog()
    {
        final ComicPanelDM currentPanel = mReaderController.getCurrentPanel();
        final DialogLineDM currentDialog = mReaderController.getCurrentDialogLine();
        final ComicDM currentComic = mReaderController.getComicDM();
        final ComicIssueDM currentIssue = mReaderController.getComicIssueDM();
        final ComicPageDM currentPage = mReaderController.getCurrentComicPage();
        Bundle params = new Bundle();
        params.putString("name", currentComic.name + " - " + currentIssue.name);
        params.putString("caption", "http://www.story.example");
        params.putString("to", "ComicFeedUser");
        params.putString("description", currentDialog.line);
        params.putString("link", "http://www.story.example?pageId=" + currentPage.serverId + "&dialogId="
                + currentDialog.serverId + "&comicId=" + currentComic.serverId + "&issueId=" + currentIssue.serverId);
        params.putString("picture", currentPanel.imageUrl);

        WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this,
                Session.getActiveSession(), params).setOnCompleteListener(new WebDialog.OnCompleteListener()
        {
            @Override
            public void onComplete(Bundle values, FacebookException error)
            {
                // A null error with a post_id means the post went through. A null error without
                // one, or an operation-cancelled exception, counts as a cancel; any other error is
                // a failure.
                if (error == null)
                {
                    // When the story is posted, echo the success.
                    final String postId = values.getString("post_id");
                    if (postId != null)
                    {
                        Toast.makeText(ReaderActivity.this,
                                "Share successful.",
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // User clicked the Cancel button
                        Toast.makeText(getApplicationContext(),
                                "Share cancelled.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else if (error instanceof FacebookOperationCanceledException)
                {
                    // User clicked the "x" button
                    Toast.makeText(getApplicationContext(),
                            "Share cancelled.",
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Generic, ex: network error
                    Toast.makeText(getApplicationContext(),
                            "Share failed. Try again.",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }).build();
        feedDialog.show();
    }

    /**
     * Shared dialog factory for showMyDialog. The window width is set from 90% of the display
     * height and the height from 50% of the display width; for example, a 1920 by 1080 display
     * gives a width of 972 and a height of 960.
     */
    private Dialog getDialogInstance()
    {
        return new Dialog(this, R.style.transparent_dialog)
        {
            @Override
            protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                int w = (int) (Application.getInstance().getDisplayWidth() * 0.5);
                int h = (int) (Application.getInstance().getDisplayHeight() * 0.9);
                getWindow().setLayout(h, w);
            }
        };
    }

    /**
     * Callable from any thread, since the text change is posted to the UI thread.
     */
    public final void setDialogLineText(final String _text)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                mDialogLineTV.setText(_text);
            }
        });
    }

    public final void toggleReadModeButton(final String _readMode)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                mReadModeButton.setText(_readMode);
            }
        });
    }

    /**
     * A null bitmap hides the head view instead of showing an empty image.
     */
    public void setDialogHeadImage(final Bitmap _dialogHeadImage)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mDialogHeadImageView.setVisibility((_dialogHeadImage == null) ? View.GONE : View.VISIBLE);
                mDialogHeadImageView.setImageBitmap(_dialogHeadImage);
            }
        });
    }

    /**
     * Both this and isPanelAnimationComplete call the GL surface view directly, whatever
     * isGL2Supported holds.
     */
    public void animateToNextPanel()
    {
        mPanelImageSurfaceView.doAnimation();
    }

    public boolean isPanelAnimationComplete()
    {
        return !mPanelImageSurfaceView.isAnimating();
    }

    /**
     * Asks the controller to refresh the dialog head image and the dialog text; it calls back into
     * the setters above.
     */
    public void updateDHAndText()
    {
        mReaderController.updateDHCall();
        mReaderController.updateTextCall();
    }

    /**
     * GL path. On the UI thread it refreshes the head and text, stops the current line's soundOff
     * effect, starts its soundOn effect, and then passes the panel to the surface view. A null
     * panel is ignored.
     */
    public void setPanelImage(final DrawablePanel drawablePanel)
    {
        if (drawablePanel == null)
        {
            return;
        }
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                updateDHAndText();
                stopSoundEffect(getReaderController().getCurrentDialogLine().soundOff);
                playSoundEffect(getReaderController().getCurrentDialogLine().soundOn);
                mPanelImageSurfaceView.setPanelImage(drawablePanel);
            }
        });
    }

    /**
     * ImageView path. It does the same work as the GL overload, but sets the bitmap first; a null
     * bitmap is ignored.
     */
    public void setPanelImage(final Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return;
        }
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                mPanelImageView.setImageBitmap(bitmap);
                updateDHAndText();
                stopSoundEffect(mReaderController.getCurrentDialogLine().soundOff);
                playSoundEffect(mReaderController.getCurrentDialogLine().soundOn);
            }
        });
    }

    public boolean isGL2Supported()
    {
        return isGL2Supported;
    }

    /**
     * Swaps the progress view out and the reader view back in, then clears the flag that
     * displayProgressBar checks.
     */
    public void hideProgressBar()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mProgressBar.setVisibility(View.GONE);
                mReaderView.setVisibility(View.VISIBLE);
                mProgressBarVisible = false;
            }
        });
    }

    /**
     * Hides the reader view behind the progress view; further calls do nothing until
     * hideProgressBar clears the flag.
     */
    public void displayProgressBar()
    {
        if (!mProgressBarVisible)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mReaderView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBarVisible = true;
                }
            });
        }
    }

    /**
     * isShown is true only when the button and all its ancestors are visible.
     */
    public boolean isReadModeButtonVisible()
    {
        return mReadModeButton.isShown();
    }

    public final void setReadModeButtonVisible(final boolean _isVisible)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mReadModeButton.setVisibility(_isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Dispatches clicks from the read-mode button, the panel ImageView, the sound toggle and the
     * two share buttons, all registered in onCreate.
     */
    public void onClick(View v)
    {
        if (v == mReadModeButton)
        {
            // After toggling, keep-screen-on follows the new mode: set for AUTO and cleared for
            // MANUAL.
            mReaderController.toggleReaderMode();

            if (mReaderController.getReaderMode() == ReaderMode.AUTO)
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        else if (v == mPanelImageView)
        {
            // Only the ImageView path registers this click; the GL path reaches the same method
            // through the gesture listener.
            handleOnScreenTapped();
        }
        else if (v == mSoundButton)
        {
            String soundStatus = "";
            // Toggles between on and off and persists the setting before pausing or
            // resuming. SoundEffect.start and BackgroundSound.resume read the flag to decide
            // whether to play, so it must already hold the new value.
            if (DatabaseManager.getInstance(true).settingsDM.renderBackgroundMusicFlag == SettingsDM.READER_BACKGROUND_MUSIC_ON)
            {
                soundStatus = "off";
                DatabaseManager.getInstance(true).settingsDM.renderBackgroundMusicFlag = SettingsDM.READER_BACKGROUND_MUSIC_OFF;
                DAO settingsDMDAO = new SettingsDAOImpl();
                settingsDMDAO.update(DatabaseManager.getInstance(true).settingsDM);

                ((ImageView) v).setImageResource(R.drawable.sound_delete);
                pauseSounds();
            }
            else if (DatabaseManager.getInstance(true).settingsDM.renderBackgroundMusicFlag == SettingsDM.READER_BACKGROUND_MUSIC_OFF)
            {
                soundStatus = "on";
                DatabaseManager.getInstance(true).settingsDM.renderBackgroundMusicFlag = SettingsDM.READER_BACKGROUND_MUSIC_ON;
                DAO settingsDMDAO = new SettingsDAOImpl();
                settingsDMDAO.update(DatabaseManager.getInstance(true).settingsDM);

                ((ImageView) v).setImageResource(R.drawable.sound_accept);
                resumeSounds();
            }
            // soundStatus names the new state. It stays "" if the flag held neither value.
            GoogleAnalyticsHelper.handleEvent(ReaderActivity.this, "comic_reader", "button_press", "sound_"
                    + soundStatus);
        }
        else if (v == mFbButton)
        {
            showFbShareDialog();
        }
        else if (v.getId() == R.id.twitterFollow)
        {
            // The Twitter button is matched by id rather than by reference; both name the view
            // found in onCreate.
            showTwShareDialog();
        }
    }

    /**
     * Every result except the Twitter share goes to the active Facebook session, which finishes
     * the login started by publishFeedDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TWITTER_SHARE_REQUEST_CODE)
        {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Pauses the auto reader while the activity is not visible; onResume resumes it.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (mReaderController != null)
        {
            mReaderController.pauseAutoReader();
        }
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        cleanUp();
    }

    /**
     * Stops the controller, destroys the GL view on that path, and then releases all sounds;
     * onDestroy calls it after super.onDestroy.
     */
    public void cleanUp()
    {
        if (mReaderController != null)
        {
            mReaderController.stop();
        }

        if (isGL2Supported)
        {
            mPanelImageSurfaceView.destroy();
        }

        stopSounds();
    }

    /**
     * Shows the text and starts the fade-out animation. A Handler created on the UI thread hides
     * the view and clears the animation after the animation's duration, so the text does not come
     * back once the fade ends.
     */
    public void showPageInfo(final String pageInfo)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mPageInfoTV.setVisibility(View.VISIBLE);
                mPageInfoTV.setText(pageInfo);

                final Animation anim = AnimationUtils.loadAnimation(
                        ReaderActivity.this, R.anim.fade_out);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPageInfoTV.setVisibility(View.GONE);
                        mPageInfoTV.clearAnimation();
                    }
                }, anim.getDuration());
                mPageInfoTV.startAnimation(anim);
            }
        });
    }

    /**
     * The dialog layout and the dialog panel are always shown or hidden together.
     */
    public void setDialogLineVisible(final boolean visible)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                findViewById(R.id.dialogLayout).setVisibility(
                        visible ? View.VISIBLE : View.GONE);

                findViewById(R.id.dialogPanel).setVisibility(
                        !visible ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Plays the system click sound and toggles the top button bar between visible and gone.
     */
    public void handleOnScreenTapped()
    {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);

        View topButtonsLayout = findViewById(R.id.topButtonsLayout);
        topButtonsLayout.setVisibility((topButtonsLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
    }

    /**
     * Swipe and tap handling for the panel view. Swipes move between panels only in MANUAL mode; AUTO
     * ignores them.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener
    {
        /**
         * Swipe limits in pixels, and in pixels per second for velocity, as the GestureDetector
         * reports them.
         */
        static final int SWIPE_MIN_DISTANCE = 120;
        static final int SWIPE_MAX_OFF_PATH = 150;
        static final int SWIPE_THRESHOLD_VELOCITY = 200;

        GestureDetector gDetector;

        public SwipeGestureListener(Context context)
        {
            this(context, null);
        }

        /**
         * A null detector is replaced with one that reports to this listener; the one-argument
         * constructor always takes this path.
         */
        public SwipeGestureListener(Context context, GestureDetector gDetector)
        {
            if (gDetector == null)
            {
                gDetector = new GestureDetector(context, this);
            }
            this.gDetector = gDetector;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;
            // Vertical travel over 150 px makes the gesture vertical, unless horizontal travel is
            // also over 150 px, in which case the diagonal is ignored. For example, dy -200, dx 40
            // and velocityY 800 count as an upward swipe and move to the next panel in MANUAL
            // mode. Anything with 150 px or less of vertical travel is judged on the horizontal
            // axis.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            {
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
                { // Its a diagonal swipe
                  // Don't do anything
                    return result;
                }
                if (Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
                {
                    return result;
                }
                // bottom to top swipe
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE)
                {
                    if (mReaderController.getReaderMode() == ReaderMode.MANUAL)
                    {
                        mReaderController.nextComicPagePanel();
                    }
                }
                // top to bottom swipe
                else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE)
                {
                    if (mReaderController.getReaderMode() == ReaderMode.MANUAL)
                    {
                        mReaderController.previousComicPagePanel();
                    }
                }
            }
            else
            {
                // Horizontal swipes need at least 200 px/s and more than 120 px of travel; right
                // to left goes forward and left to right goes back.
                if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
                {
                    return result;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
                {
                    if (mReaderController.getReaderMode() == ReaderMode.MANUAL)
                    {
                        mReaderController.nextComicPagePanel();
                    }
                }
                // left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
                {
                    if (mReaderController.getReaderMode() == ReaderMode.MANUAL)
                    {
                        mReaderController.previousComicPagePanel();
                    }
                }
            }
            // The base class result is returned even after a swipe has been handled.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // The view's touch events all go to the detector, and its result decides whether the
            // view keeps getting the gesture.
            return gDetector.onTouchEvent(event);
        }

        /**
         * Returning true on down makes the touch listener claim ACTION_DOWN, so the rest of the
         * gesture keeps arriving and flings and taps get reported.
         */
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        /**
         * Fires only once the detector has ruled out a double tap, so a tap toggles the top
         * buttons after that short delay.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            handleOnScreenTapped();
            return true;
        }
    }

    public ComicReaderController getReaderController()
    {
        return mReaderController;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the issue's lastPageRead is kept. onCreate puts it back into the intent, so onStart
        // reopens the reader at that page. Without a reader yet (a link still being fetched)
        // nothing is kept, and onStart reads the intent again.
        if (mReaderController != null)
        {
            outState.putInt(CONTINUE_READING_PAGE_ID, mReaderController.getComicIssueDM().lastPageRead);
        }
    }

    /**
     * Opens the page list for the current comic issue and finishes this activity; the back button
     * and the network-error dialog both use it.
     */
    public void openPagesScreen()
    {
        Intent intent = new Intent(this, ComicPagesActivity.class);
        intent.putExtra(ComicPagesActivity.COMIC_NAME, mReaderController.getComicDM().name);
        intent.putExtra(ComicPagesActivity.COMIC_ISSUE_ID, mReaderController.getComicIssueDM().id);
        startActivity(intent);
        finish();
    }

    /**
     * Same as openPagesScreen, but also passes the page number that must be unlocked before
     * reading can go on.
     */
    public void unlockPageToContinueReading(int pageNo)
    {
        Intent intent = new Intent(this, ComicPagesActivity.class);
        intent.putExtra(ComicPagesActivity.COMIC_NAME, mReaderController.getComicDM().name);
        intent.putExtra(ComicPagesActivity.COMIC_ISSUE_ID, mReaderController.getComicIssueDM().id);
        intent.putExtra(ComicPagesActivity.UNLOCK_PAGE_NO, pageNo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        openPagesScreen();
    }

    /**
     * One looping player per sound file, prepared in the constructor from the comic sounds
     * directory. Any error is logged and leaves the player in whatever state it reached; start
     * catches the IllegalStateException that can follow.
     */
    private class SoundEffect implements MediaPlayer.OnCompletionListener
    {
        private MediaPlayer player = null;
        private String fileName = null;

        public SoundEffect(String _fileName)
        {
            fileName = _fileName;

            try
            {
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setLooping(true);

                player.setDataSource(Filesystem
                        .getFileHandle(_fileName, Filesystem.Directory.COMIC_SOUNDS_DIR)
                        .getAbsolutePath());
                player.prepare();
            }
            catch (IllegalArgumentException e)
            {
                Log.e(ReaderActivity.class.getName(), "", e);
            }
            catch (IllegalStateException e)
            {
                Log.e(ReaderActivity.class.getName(), "", e);
            }
            catch (IOException e)
            {
                Log.e(ReaderActivity.class.getName(), "", e);
            }
        }

        /**
         * The player's map entry is keyed by file name, which is how playSoundEffect and
         * stopSoundEffect find it.
         */
        public void start()
        {

            // Plays only while the sound setting is on. put replaces any entry under the same
            // file name.
            if (DatabaseManager.getInstance(true).settingsDM.renderBackgroundMusicFlag == SettingsDM.READER_BACKGROUND_MUSIC_ON)
            {
                try
                {
                    player.start();
                    mSoundEffectsMap.put(fileName, this);
                }
                catch (IllegalStateException e)
                {
                    Log.e(ReaderActivity.class.getName(), "", e);
                }
            }
        }

        /**
         * Resuming is the same as starting, so a paused player continues and the sound setting is
         * checked again.
         */
        public void resume()
        {
            start();
        }

        /**
         * Pauses only a playing player; the map entry stays.
         */
        public void pause()
        {
            if (player.isPlaying())
            {
                player.pause();
            }
        }

        /**
         * Releases the player, after which it cannot be restarted; removing the entry makes the
         * next play create a new one.
         */
        public void stop()
        {
            player.stop();
            player.reset();
            player.release();
            mSoundEffectsMap.remove(fileName);
        }

        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // Completion releases the effect in the same way as an explicit stop.
            stop();
        }
    }

    /**
     * Plays the given files one after another from the comic sounds directory and wraps back to
     * the first after the last. A new player is made for each file and the previous one is
     * released.
     */
    private class BackgroundSound implements MediaPlayer.OnCompletionListener
    {
        private MediaPlayer player = null;
        private List<String> fileNames = null;
        private int currFileIndex = 0;

        public BackgroundSound(String[] _soundFiles)
        {
            fileNames = new ArrayList<String>();

            for (int i = 0; i < _soundFiles.length; i++)
            {
                fileNames.add(_soundFiles[i]);
            }
        }

        /**
         * Example: with 3 files at index 2, the index becomes 3, which equals the size, so it
         * wraps to 0.
         */
        private void next()
        {
            stop();

            currFileIndex++;

            if (currFileIndex == fileNames.size())
            {
                currFileIndex = 0;
            }

            initPlayer();
            // The next file starts only while sound is on; otherwise it stays prepared until
            // resumeSounds.
            resume();
        }

        public void pause()
        {
            if (player != null && player.isPlaying())
            {
                player.pause();
            }
        }

        public void resume()
        {
            // Plays only while the sound setting is on.
            if (player != null && DatabaseManager.getInstance(true).settingsDM.renderBackgroundMusicFlag == SettingsDM.READER_BACKGROUND_MUSIC_ON)
            {
                player.start();
            }
        }

        /**
         * Resets to the first file and prepares it without playing.
         */
        public void start()
        {
            currFileIndex = 0;
            initPlayer();
        }

        private void initPlayer()
        {

            // An empty playlist leaves player unchanged, so it stays null when no file was ever
            // given.
            if (!fileNames.isEmpty())
            {
                String fileName = fileNames.get(currFileIndex);
                try
                {
                    player = new MediaPlayer();

                    player.setOnCompletionListener(this);
                    player.setDataSource(Filesystem
                            .getFileHandle(fileName, Filesystem.Directory.COMIC_SOUNDS_DIR)
                            .getAbsolutePath());
                    player.prepare();
                }
                catch (IllegalArgumentException e)
                {
                    Log.e(ReaderActivity.class.getName(), "", e);
                }
                catch (IllegalStateException e)
                {
                    Log.e(ReaderActivity.class.getName(), "", e);
                }
                catch (IOException e)
                {
                    Log.e(ReaderActivity.class.getName(), "", e);
                }
            }
        }

        public void stop()
        {
            // The released player is not cleared, so next() and start() replace it with a new one.
            if (player != null)
            {
                player.stop();
                player.reset();
                player.release();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // The end of each file moves the playlist on to the next one.
            next();
        }
    }
}
