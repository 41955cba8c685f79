/*
 * Runs a comic reader. On construction it reads the chosen page, its issue, the comic and any
 * bookmark from the local database, starts four image-fetch worker threads, and then either
 * downloads the comic's sounds or goes straight to loading page details. Page loaders run on
 * background threads and decide whether each page may be read, from its lock and pushed flags and
 * the bookmark. They read the dialogue lines, panels and heads from the database or fetch them
 * from the server. For the current page they fill the fields that the renderer thread reads. Every
 * move, whether a manual swipe on its own thread or an auto-reader tick once a second, goes
 * through resolveDialogLine: it moves the dialogue and page indexes, asks UpdateRenderer to
 * redraw, saves the last line read and may move or create the bookmark. stop() ends the worker
 * loops through flags and an interrupt.
 */
package com.welvador.leticenter.ui.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.filesystem.Filesystem;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NCreate;
import com.welvador.leticenter.network.requests.NRead;
import com.welvador.leticenter.network.requests.NReadFK;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.network.requests.NUpdate;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.ComicBookmarkDAO;
import com.welvador.leticenter.persist.dao.ComicIssueDAO;
import com.welvador.leticenter.persist.dao.ComicPageDAO;
import com.welvador.leticenter.persist.dao.ComicPanelDAO;
import com.welvador.leticenter.persist.dao.ComicSoundDMDAO;
import com.welvador.leticenter.persist.dao.DialogHeadDAO;
import com.welvador.leticenter.persist.dao.DialogLineDAO;
import com.welvador.leticenter.persist.dao.impl.ComicBookmarkDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPageDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPanelDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicSoundDMDAOImpl;
import com.welvador.leticenter.persist.dao.impl.DialogHeadDAOImpl;
import com.welvador.leticenter.persist.dao.impl.DialogLineDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ImageDAOImpl;
import com.welvador.leticenter.persist.dao.impl.SettingsDAOImpl;
import com.welvador.leticenter.persist.models.ComicBookmarkDM;
import com.welvador.leticenter.persist.models.ComicDM;
import com.welvador.leticenter.persist.models.ComicIssueDM;
import com.welvador.leticenter.persist.models.ComicPageDM;
import com.welvador.leticenter.persist.models.ComicPanelDM;
import com.welvador.leticenter.persist.models.ComicSoundDM;
import com.welvador.leticenter.persist.models.DialogHeadDM;
import com.welvador.leticenter.persist.models.DialogLineDM;
import com.welvador.leticenter.persist.models.ImageDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.SettingsDM;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.ComicSoundM;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.ui.DrawablePanel;
import com.welvador.leticenter.ui.ReaderActivity;
import com.welvador.leticenter.ui.SpaceCoordinates;
import com.welvador.leticenter.util.ErrorHandler;
import com.welvador.leticenter.util.GoogleAnalyticsHelper;
import com.welvador.leticenter.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most fields are read and written from several threads: page loaders, navigation threads, the
 * renderer, the timer and the image workers. Only mImagesToFetchQueue and
 * mPagesBeingFetchedDetails are ever locked on.
 */
public class ComicReaderController
{

  /**
   * Passed to ErrorHandler.handleError together with a numeric code that differs at each call
   * site.
   */
  private static final String TAG = "ComicReaderController";

  // these constants are used for convenience purposes - so that when managing the computation of the panel
  // distribution, we can elegantly discern when panels can be properly distributed.
  private static final int EMPTY_H_DELTA = 10; // px
  /**
   * The checks are strictly greater-than, so slack of 10 px or less is left empty instead of being
   * handed to a neighbouring panel.
   */
  private static final int EMPTY_W_DELTA = 10; //px

  /**
   * Holds "&sw=<px>&sl=<px>" for dialogue head images and is built once at class load; fetchImage
   * appends it to head image urls.
   */
  private static final String imageDimensionParamsDH;
  /**
   * Holds the panel variant; sw takes the display height and sl the display width, in that order.
   */
  private static final String imageDimensionParamsPanel;

  /**
   * Runs once when the class loads and needs Application's context to exist by then, because it
   * reads dimension resources through it.
   */
  static
  {
    // generate the image dimension parameters for fetching the comic dialogueHeadImages in the correct dimension -
    // simply append the result after the image url.
    // The dimensions are read from dimens (in dp) and converted to px before generating the parameter url query.
    String dialogueHeadWidthS = Application.getInstance().getAppContext().getString(R.dimen.dialogue_head_width);
    // Cuts the resource string at the first '.' or, when there is none, at the first 'd'. A value
    // such as "48.0dip" yields "48". If neither character is present, indexOf gives -1 and
    // substring throws during class initialisation.
    int dIndex = dialogueHeadWidthS.indexOf('.');
    if(dIndex == -1)
    {
      dIndex = dialogueHeadWidthS.indexOf('d');
    }
    // Only the integer part is kept, so fractional dp values are dropped before conversion.
    int dialogueHeadWidth = Integer.parseInt(dialogueHeadWidthS.substring(0, dIndex));

    String dialogueHeadHeightS = Application.getInstance().getAppContext().getString(R.dimen.dialogue_head_height);
    dIndex = dialogueHeadHeightS.indexOf('.');
    if(dIndex == -1)
    {
      dIndex = dialogueHeadHeightS.indexOf('d');
    }
    int dialogueHeadHeight = Integer.parseInt( dialogueHeadHeightS.substring(0, dIndex) );

    // The (int) casts truncate the dpToPx results; 40.5 px becomes 40.
    imageDimensionParamsDH = "&sw=" + (int) Application.getInstance().dpToPx(dialogueHeadWidth) + "&sl="
      + (int) Application.getInstance().dpToPx(dialogueHeadHeight);

    // The display size is read here only once, so later changes to the display size do not update
    // it.
    imageDimensionParamsPanel = "&sw=" + Application.getInstance().getDisplayHeight()+ "&sl="
      + Application.getInstance().getDisplayWidth();
  }

  /**
   * Sets how many pages past the current one initPages loads up front (current through current+3).
   * fetchAdditionalPages also keeps at least this many pages after the current one in
   * mComicIssuePages.
   */
  private static final int PAGE_BUFFER_SIZE = 3;

  /**
   * Local pages in ascending displayOrder. FetchAdditionalPagesAndTheirDetailsTask appends server
   * pages at the end, and mCurrentPageIdx, mNextPageIdx and mPreviousPageIdx index into this list.
   */
  private List<ModelDM> mComicIssuePages;
  /**
   * Holds mCurrentPageIdx + 1, or mCurrentPageIdx itself when the current page is the last loaded
   * one.
   */
  private int mNextPageIdx;
  /**
   * Read by getCurrentPanel, updateRenderer and buildDrawablePanel; it holds only the current
   * page's panels.
   */
  private SparseArray<ModelDM> mCurrentPagePanelsMap;
  /**
   * Read by updateDHCall to find the head of the current line.
   */
  private SparseArray<ModelDM> mCurrentPageDialogueHeadsMap;
  /**
   * Holds the current page's lines in display order, indexed by mCurrentDialogueIdx. An empty list
   * means the page could not be loaded or was not permitted.
   */
  private List<ModelDM> mCurrentPageDialogues;
  /**
   * Holds the local ids of pages whose lines are being fetched from the server.
   * fetchComicPageDetails waits while its page id is listed, so that the page is not fetched
   * twice.
   */
  private List<Integer> mPagesBeingFetchedDetails = new ArrayList<Integer>();
  /**
   * A value of -1 means no line is shown yet; the first forward or backward move turns it into 0.
   */
  private int mCurrentDialogueIdx;
  private String mText = "";
  private Timer mAutoReaderTimer;
  /**
   * Holds the seconds left on the current line. AutoReader counts it down once per tick and moves
   * on when it reaches 0.
   */
  private int mDuration;
  /**
   * Set by resolveCurrentPage. If it is still equal to mCurrentPageIdx after a forward move, there
   * was no next page to move to.
   */
  private int mPreviousPageIdx;
  private int mCurrentPageIdx;
  /**
   * Stays null until startReading, and several paths read null as "reading has not started yet".
   */
  public AutoReader mAutoReader;
  private TimerHandler mAutoReaderTimerHandler = null;
  private boolean mFlipped;
  /**
   * Set to true by fetchAdditionalPages before it starts the task. The task clears it only when it
   * runs to completion.
   */
  private boolean mFetchingAdditionalPages = false;
  private FetchAdditionalPagesAndTheirDetailsTask mFetchAdditionalPagesAndTheirDetailsTask;
  /**
   * Once set, it is checked between steps by loaders, the renderer start and the bookmark update;
   * nothing in this class clears it again.
   */
  private boolean mStopped = false;
  private ReaderActivity mReader;
  private UpdateRenderer mUpdateRenderer;
  /**
   * True when the issue's displayOrder is 1. Without a bookmark, this lets pages 1 and 2 be read.
   */
  private boolean mIsFirstComicIssue;
  private List<FetchImageTask> mFetchImageTaskList = new ArrayList<FetchImageTask>();
  /**
   * Works as a FIFO of image downloads that the four FetchImageTask workers take from the front.
   * Equality is by url and type, so a second request for the same image is not queued again.
   */
  private final List<FetchImageWork> mImagesToFetchQueue = new ArrayList<FetchImageWork>();

  private int mCurrentPanelId;
  private int mCurrentDialogueHeadId;
  private int mPreviousDialogueHeadId;

  private Bitmap mComicIssuePanelImage;
  private String mComicIssuePanelImageName;
  private Bitmap mDialogueHeadPhoto;
  /**
   * Holds the direction that a navigation thread passes to resolveDialogLine; AutoReader forces it
   * to FORWARD.
   */
  private Direction mFlipDirection;
  /**
   * Set by updateRenderer and read by updateDHCall, so the head image is reloaded only when the
   * speaking head changes.
   */
  private boolean mSwitchDialogHead = false;
  private boolean mContinueReading; // tells if we should continue reading from the lastDialogRead
  private Direction mLastNavigationDirection;
  private ReaderMode mReaderMode;
  private ComicDM mComicDM;
  private ComicIssueDM mComicIssueDM;
  // set-up bookmark vars
  private ComicBookmarkDM mComicBookmarkDM;
  private ComicIssueDM mComicBookmarkIssueDM;
  private ComicPageDM mComicBookmarkPageDM;

  private final int MAX_FETCHIMAGE_TASK = 4;
  /**
   * Covers the whole screen and is the root space that updateRenderer lays the panel chain into.
   */
  private SpaceCoordinates mScreenSpaceCoordinates;
  /**
   * Holds page indexes whose permission came from the server's nxtPagePushed answer.
   * isCurrentPageDetailsNotFetched uses it to choose the unlock screen.
   */
  private final List<Integer> mDialogLinePullDisallowedPagesIdx = new ArrayList<Integer>();
  /**
   * True from the start of a bookmark update until its onPostExecute. No second update starts
   * while it is set.
   */
  private boolean mIsUpdatingComicBookmark = false;
  /**
   * Set when creating a bookmark on the server fails. While it is true, a locked current page
   * without a bookmark does not close the reader.
   */
  private boolean mFailedToCreateBookmark = false;


  /**
   * The corners are passed in the same order as in setDrawablePanelLocation, where the first pair
   * sits emptyHeight below the last pair. Here the first pair has y = screen width and the last
   * pair y = 0, and x runs from 0 to the screen height.
   */
  public ComicReaderController(ReaderActivity _reader, int _comicPageId, ReaderMode _readerMode, boolean _continueReading)
  {
    mReader = _reader;
    mReaderMode = _readerMode;
    mFlipDirection = Direction.FORWARD;
    mContinueReading = _continueReading;
    mCurrentDialogueIdx = -1;

    final int deviceScreenW = Application.getInstance().getDisplayWidth();
    final int deviceScreenH = Application.getInstance().getDisplayHeight();
    mScreenSpaceCoordinates = new SpaceCoordinates(
      new Point(0, deviceScreenW), new Point(deviceScreenH, deviceScreenW), // landscape mode
      new Point(0, 0), new Point(deviceScreenH, 0)
    );
    // Runs on the caller's thread and reads the database directly. The network work it starts runs
    // on its own threads.
    fetchComicIssueDetails(_comicPageId);
  }


  /**
   * Starts at a given line. A value above 0 makes startReading, in MANUAL mode, show that line
   * through lastReadComicPagePanel instead of the first line.
   */
  public ComicReaderController(ReaderActivity _reader, int _comicPageId, ReaderMode _readerMode, int _dialogueIdx)
  {
    this(_reader, _comicPageId, _readerMode, false);
    mCurrentDialogueIdx = _dialogueIdx;
  }

  /**
   * Called once, by fetchComicPageDetails, when the current page is installed while mAutoReader is
   * still null. In AUTO mode, the first tick finds mDuration at 0 and makes the first move.
   */
  private void startReading()
  {
    Logger.logToConsole("Starting the reader in reader mode " + mReaderMode);
    mUpdateRenderer = new UpdateRenderer();
    mUpdateRenderer.start();
    mAutoReader = new AutoReader();
    // TimerHandler calls AutoReader.run directly on its own thread: the first time after 1000 ms
    // and then every 1000 ms after each run ends.
    mAutoReaderTimerHandler = new TimerHandler(mAutoReader,1000, 1000);
    mAutoReaderTimerHandler.start();
    if(mReaderMode == ReaderMode.MANUAL)
    {
      // An index of -1 or 0 starts at the first line; a larger one resumes at the line set by the
      // second constructor or by fetchComicPageDetails.
      if(mCurrentDialogueIdx <= 0)
      {
        firstComicPagePanel();
      }
      else
      {
        lastReadComicPagePanel();
      }
    }
  }

  /**
   * If the page id is not found in the issue's local page list, mCurrentPageIdx and mNextPageIdx
   * keep their default of 0.
   */
  private void fetchComicIssueDetails(int _comicPageId)
  {
    ComicPageDAO comicPageDAO = new ComicPageDAOImpl();
    ComicPageDM comicPageDM = new ComicPageDM();
    comicPageDM.id = _comicPageId;
    // The DAO fills the passed model in place from its id; the next lines rely on
    // comicPageDM.comicIssueId being set this way.
    comicPageDAO.read(comicPageDM);

    ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();
    mComicIssueDM = new ComicIssueDM();
    mComicIssueDM.id = comicPageDM.comicIssueId;
    comicIssueDAO.read(mComicIssueDM);

    mComicDM = new ComicDM();
    mComicDM.id = mComicIssueDM.comicId;
    new ComicDAOImpl().read(mComicDM);

    // Only the issue with displayOrder 1 lets pages 1 and 2 be read without a bookmark.
    mIsFirstComicIssue = mComicIssueDM.displayOrder == 1;

    // retrieve ComicBookmarkDM (if any)
    ComicBookmarkDAO bookmarkDAO = new ComicBookmarkDAOImpl();
    // Only the first bookmark found for the comic is used.
    List<ModelDM> bookmarkList = bookmarkDAO.readForeignKey("comicId", mComicDM.id);
    if(!bookmarkList.isEmpty())
    {
      mComicBookmarkDM = (ComicBookmarkDM) bookmarkList.get(0);
      mComicBookmarkIssueDM = new ComicIssueDM();
      mComicBookmarkIssueDM.id = mComicBookmarkDM.comicIssueId;
      comicIssueDAO.read(mComicBookmarkIssueDM);

      mComicBookmarkPageDM = new ComicPageDM();
      mComicBookmarkPageDM.id = mComicBookmarkDM.comicPageId;
      comicPageDAO.read(mComicBookmarkPageDM);
    }

    // Holds only the pages already stored locally; more are appended from the server later when
    // the buffer runs short.
    mComicIssuePages = comicPageDAO.readForeignKey("comicIssueId", mComicIssueDM.id, "displayOrder", " ASC");

    // retrieve indexes
    int idx;
    for(idx=0; idx<mComicIssuePages.size(); idx++)
    {
      ComicPageDM pageDM = (ComicPageDM) mComicIssuePages.get(idx);
      if(pageDM.id == comicPageDM.id)
      {
        this.mCurrentPageIdx = idx;
        // With 5 pages and the current index 4, mNextPageIdx stays 4; with current 2, it becomes
        // 3.
        mNextPageIdx = (mCurrentPageIdx + 1 < mComicIssuePages.size()) ?
          (mCurrentPageIdx + 1) : mCurrentPageIdx;
        break;
      }
    }

    // start JIT image fetch task
    for(int i = 0; i<MAX_FETCHIMAGE_TASK; i++)
    {
      // The four workers share one queue, stay idle for 2 s whenever it is empty, and run until
      // stop() shuts them down.
      FetchImageTask fetchImageTask = new FetchImageTask();
      fetchImageTask.start();
      mFetchImageTaskList.add(fetchImageTask);
    }

    // first check the existence of the bg audio for parent comic of this comic issue
    ComicSoundDMDAO comicSoundDMDAO = new ComicSoundDMDAOImpl();
    // The lookup uses the comic's server id, because DownloadComicSoundsTask stores the server's
    // comicId on each sound.
    List<ModelDM> comicSounds = comicSoundDMDAO.readField("comicId", mComicDM.serverId);
    // The download is skipped when sounds are stored locally or bgSound is -1.
    // DownloadComicSoundsTask stores -1 when nothing matches, so an issue without a background
    // sound does not download on every open.
    if(!comicSounds.isEmpty() || mComicIssueDM.bgSound == -1)
    {
      // If no stored sound matches bgSound, including when bgSound is -1, no background music
      // starts, but the pages still load.
      for(ModelDM modelDM: comicSounds)
      {
        ComicSoundDM comicSoundDM = (ComicSoundDM) modelDM;
        if(comicSoundDM.serverId == mComicIssueDM.bgSound)
        {
          initBgSound(comicSoundDM.name);
          break;
        }
      }
      // finish other initializations....
      initPages();
    }
    else
    {
      // The task calls initPages itself when it ends, so page loading starts only after the sounds
      // are handled.
      DownloadComicSoundsTask downloadComicSoundsTask = new DownloadComicSoundsTask();
      downloadComicSoundsTask.start();
    }
  }

  private void initBgSound(final String sound)
  {
    mReader.initBackgroundMusic(new String[]{sound});
  }
  /**
   * With 10 pages and the current index 8, the thread loads indexes 8 and 9, because the end is
   * clipped to the last index.
   */
  private void initPages()
  {
    // execute the following in parallel
    // prepare comic pages
    new HandlerThread("FetchComicPageDetails", Process.THREAD_PRIORITY_BACKGROUND)
    {
      @Override
      public void run()
      {
        // mCurrentPageIdx is read when the thread runs, not when initPages is called.
        int startPageIdx = mCurrentPageIdx;
        int endPageIdx = startPageIdx + PAGE_BUFFER_SIZE;
        int lastPageIdx = mComicIssuePages.size()-1;
        if(endPageIdx > lastPageIdx)
        {
          endPageIdx = lastPageIdx;
        }
        fetchComicPageDetails(startPageIdx, endPageIdx);
      }
    }.start();

    // fetch additional pages if needed
    fetchAdditionalPages();
  }

  /**
   * Loads each page from start to end in order. For each page it decides whether the lines may be
   * pulled, reads them from the database or the server, and queues images for the current and next
   * pages. For the current page it installs the maps and starts reading. It runs on background
   * threads, and several ranges can run at once. A forbidden current page finishes the activity
   * and ends the loop.
   */
  private void fetchComicPageDetails(int _startPageIdx, int _endPageIdx)
  {
    // Both ends are inclusive; resolveCurrentPage passes the same index twice to load one page.
    for(int i = _startPageIdx; i<=_endPageIdx; i++)
    {
      Logger.logToConsole("Fetching comic page details of page " + (i+1));

      boolean allowPull = false;

      boolean isFirstOrSecondComicPage;
      ComicPageDM comicPageDM = (ComicPageDM) mComicIssuePages.get(i);

      // determine isFirstOrsecondComicPage
      if(comicPageDM.displayOrder == 1 || comicPageDM.displayOrder == 2)
      {
        isFirstOrSecondComicPage = true;
      }
      else
      {
        isFirstOrSecondComicPage = false;
      }

      // clear the queue of the not yet fetched images unrelated to the currentPage
      if(i == mCurrentPageIdx)
      {
        // Reaching the current page drops queued images of pages left behind; this page's images
        // are queued again further down.
        synchronized (mImagesToFetchQueue)
        {
          mImagesToFetchQueue.clear();
        }
      }

      // Determine whether the user is allowed reading further.
      // Without a bookmark, the first & second page of the first comic issue may be read.
      // Wait while a bookmark for the current page is still being created.
      while(i == mCurrentPageIdx && mComicBookmarkDM == null && mIsUpdatingComicBookmark)
      {
        mReader.displayProgressBar();
        try
        {
          Thread.sleep(200);
        }
        catch (InterruptedException ex)
        {
          ErrorHandler.handleError(TAG, 440, ex);
        }
      }

      // Permission rules. Without a bookmark, pages 1 and 2 of the first issue may be read, and so
      // may any page whose locked field is LOCKED_OFF. With a bookmark, a page may be read when its
      // issue and page displayOrder are both at or before the bookmark's, or when it is unlocked
      // or pushed. The single page right after the bookmark may be read once it has been pushed.
      // Any other current page closes the reader.
      if(mComicBookmarkDM == null)
      {
        if(mIsFirstComicIssue && isFirstOrSecondComicPage)
        {
          allowPull = true;
        }
        else
        {
          // A page counts as readable here when its locked field is LOCKED_OFF.
          boolean unlocked = comicPageDM.locked == ComicPageDM.LOCKED_OFF;
          if(unlocked)
          {
            allowPull = true;
          }
          else
          {
            // if the i == current idx exit the comic issue reader
            if(i == mCurrentPageIdx)
            {
              // After a failed bookmark create, the reader stays open with allowPull false. The
              // current page then gets an empty line list, and the next move leads to
              // isCurrentPageDetailsNotFetched.
              if(!mFailedToCreateBookmark)
              {
                mReader.runOnUiThread(new Runnable()
                {
                  public void run()
                  {
                    mReader.finish();
                  }
                });
                // Returning ends the whole loop, so later pages in the range are not loaded
                // either.
                return;
              }
            }

          }
        }
      }
      else // !=null
      {
        // is he reading the current page and the bookmark is the same or behind
        if( (mComicIssueDM.displayOrder <= mComicBookmarkIssueDM.displayOrder) && (comicPageDM.displayOrder <= mComicBookmarkPageDM.displayOrder) )
        {
          // With a bookmark at issue 2, page 5, pages 1 to 5 of issue 2 pass this test, and page 6
          // goes on to the checks below.
          allowPull = true;
        }
        else
        {
          // is the comic page unlocked
          boolean unlocked = comicPageDM.locked == ComicPageDM.LOCKED_OFF || comicPageDM.pushed == 1;
          if(unlocked)
          {
            allowPull = true;
          }
          else
          {
            // is the issue data one step + of current bookmarked position
            if( (mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder) && (comicPageDM.displayOrder == mComicBookmarkPageDM.displayOrder+1)
                 ||
                 (mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder+1) && (comicPageDM.displayOrder == 1) && (mComicBookmarkPageDM.displayOrder == mComicBookmarkIssueDM.pageCount)
              )

            {
              // the page following the bookmark may only be read once it has been pushed
              if(mComicBookmarkDM.nxtPagePushed == 1)
              {
                // Marks this page and the one after it as pushed, so later opens let them through
                // on the unlocked test above without asking the server.
                allowPull = true;
                setNextPagesPushed(comicPageDM, mComicIssuePages);
              }
              else
              {
                if(i == mCurrentPageIdx)
                {
                  // The progress bar is shown only once reading has started, while the server is
                  // asked below.
                  if(mAutoReader != null)
                  {
                    mReader.displayProgressBar();
                  }
                }
                // Asks the server for the bookmark's current nxtPagePushed, because the local copy
                // said 0.
                NRead nReq = new NRead(mComicBookmarkDM.serverId, PersistConstants.COMICBOOKMARKM_TYPE);
                NRequest.HandleRequestRet handleRequestRet = nReq.handleRequest();
                // A null result or an empty list leaves allowPull false and does not add the page
                // to mDialogLinePullDisallowedPagesIdx, so the network dialog is shown instead of
                // the unlock screen.
                if(handleRequestRet != null && !handleRequestRet.readRecords.isEmpty())
                {
                  List<ServerDM> serverBookmarkList= handleRequestRet.readRecords;
                  com.welvador.leticenter.server.persist.models.ComicBookmarkDM serverComicBookmarkDM = (com.welvador.leticenter.server.persist.models.ComicBookmarkDM) serverBookmarkList.get(0);
                  allowPull = serverComicBookmarkDM.nxtPagePushed == 1;

                  // Every page decided by the server check is recorded, whatever the answer. If
                  // such a page ends up with no dialogues, isCurrentPageDetailsNotFetched offers
                  // unlocking it instead of the CHECK_NET_DIALOG_ID dialog.
                  mDialogLinePullDisallowedPagesIdx.add(i);

                  if(allowPull)
                  {
                    // Storing the flag locally lets the next check answer from the database
                    // without a request.
                    mComicBookmarkDM.nxtPagePushed = 1;
                    ComicBookmarkDAO comicBookmarkDAO = new ComicBookmarkDAOImpl();
                    comicBookmarkDAO.update(mComicBookmarkDM);
                    setNextPagesPushed(comicPageDM, mComicIssuePages);
                  }

                }
              }
            }
            else // exit the comic issue reader
            {
              if(i == mCurrentPageIdx)
              {
                mReader.runOnUiThread(new Runnable()
                {
                  public void run()
                  {
                    mReader.finish();
                  }
                });
                return;
              }

            }
          }

        }
      }

      // Checked again after the permission step, which may have waited or called the server.
      if(mStopped) break;

      // A page that is not permitted keeps this empty list. For the current page it becomes
      // mCurrentPageDialogues and triggers isCurrentPageDetailsNotFetched on the next move.
      List<ModelDM> dialogues = new ArrayList<ModelDM>();
      if(allowPull)
      {
        DialogLineDAO dialogLineDAO = new DialogLineDAOImpl();
        // read the dialogue lines - it might have been fetched before

        dialogues = dialogLineDAO.readForeignKey("comicPageId", comicPageDM.id, "displayOrder", " ASC");
        // An empty result means the page's lines were never stored, for example after an earlier
        // fetch that was aborted.
        if( dialogues.isEmpty() )
        {
          if(i == mCurrentPageIdx)
          {
            if(mAutoReader != null)
            {
              mReader.displayProgressBar();
            }
          }
          boolean wasFetchingPageDetails = false;
          // Another loader, or FetchAdditionalPagesAndTheirDetailsTask, is fetching this page;
          // once it finishes, the lines are read from the database instead of being fetched again.
          while(mPagesBeingFetchedDetails.contains(comicPageDM.id))
          {
            wasFetchingPageDetails = true;
            Logger.logToConsole("Waiting fetching of page details to finish");
            try
            {
              // wait 1 second
              Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
              ErrorHandler.handleError(TAG, 429, e);
            }
          }

          // conducted a wait?
          if(wasFetchingPageDetails)
          {
            // read based on comic page id
            dialogues = dialogLineDAO.readForeignKey("comicPageId", comicPageDM.id);
          }
          else
          {
            // fetch the page dialogue details from server; images are only queued for the current and next page
            dialogues = fetchPageDialoguesAndTheirDetailsFromServer(comicPageDM, ( (i == mCurrentPageIdx) || (i == mNextPageIdx)  ));
            // assume that fetchPageDialoguesAndTheirDetailsFromServer(...) has persisted all details to the local db
          }
        }
      }

      if(mStopped) break;

      // Only the current and next pages get their panel and head images queued. Other pages in the
      // range just have their lines stored.
      if((i == mCurrentPageIdx) || (i == mNextPageIdx))
      {

        if(i == mCurrentPageIdx)
        {
          // lastPageRead moves only to a page that actually has lines.
          if( !dialogues.isEmpty())
          {
            // update comicIssue's last page read
            mComicIssueDM.lastPageRead = comicPageDM.id;
            ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();
            comicIssueDAO.update(mComicIssueDM);
          }
        }

        ComicPanelDAO comicPanelDAO = new ComicPanelDAOImpl();
        // retrieve panelDMs of comicPageDM
        List<ModelDM> comicPagePanels = comicPanelDAO.readForeignKey("comicPageId", comicPageDM.id);

        // cache images of only the current and next pages
        for(ModelDM modelDM: comicPagePanels)
        {
          ComicPanelDM comicPanelDM = (ComicPanelDM) modelDM;
          String panelImageUrl = comicPanelDM.imageUrl;
          // Panel images use IMAGE_TYPE_PANEL and the name "<pageId>-<panelId>.jpg"; page 12, panel
          // 40 gives "12-40.jpg". updateRenderer and buildDrawablePanel rebuild the same name to
          // find them.
          assignFetchImageTask(panelImageUrl, ImageDM.IMAGE_TYPE_PANEL, comicPanelDM.comicPageId + "-" + comicPanelDM.id + ".jpg", Filesystem.Directory.COMIC_PANELS_DIR);
        }

        List<ModelDM> dialogueHeads = new ArrayList<ModelDM>();
        DialogHeadDAO dialogHeadDAO = new DialogHeadDAOImpl();
        // Each line reads its head again. dialogueHeads can hold the same head several times, and
        // the SparseArray below keeps one entry per id.
        for(int j=0; j<dialogues.size(); j++)
        {
          DialogLineDM dialogLineDM = (DialogLineDM) dialogues.get(j);
          DialogHeadDM dialogHeadDM = new DialogHeadDM();
          dialogHeadDM.id = dialogLineDM.dialogHeadId;
          dialogHeadDAO.read(dialogHeadDM);

          dialogueHeads.add(dialogHeadDM);

          String dialogHeadImageUrl = dialogHeadDM.imageUrl;
          // Head images are named "<name>-<headId>.jpg", the same name updateDHCall builds. Repeat
          // requests for the same url are not queued again.
          assignFetchImageTask(dialogHeadImageUrl, ImageDM.IMAGE_TYPE_HEAD, dialogHeadDM.name + "-" + dialogHeadDM.id + ".jpg", Filesystem.Directory.COMIC_DIALOG_HEAD_DIR);

          // on the current page, resume from the last dialogue read
          if((i == mCurrentPageIdx))
          {
            // Applies only before reading has started, and only when the reader was opened to
            // continue.
            if(mContinueReading && mAutoReader == null)
            {
              if(comicPageDM.lastDialogRead == dialogLineDM.id)
              {
                if(mReaderMode == ReaderMode.MANUAL)
                {
                  mCurrentDialogueIdx = j;
                  Logger.logToConsole("Set mCurrentDialogueIdx = " + mCurrentDialogueIdx);
                }
                else
                {
                  mCurrentDialogueIdx = j - 1;
                  Logger.logToConsole("Set mCurrentDialogueIdx = " + mCurrentDialogueIdx);
                }
              }
            }
          }
        }

        if(i == mCurrentPageIdx)
        {
          // assign the current page's panels, dialogHeads and dialogues to current site fields - first page
          // Keyed by local id, matching the comicPanelId and dialogHeadId stored on dialogue
          // lines. The maps are filled before they replace the current ones, so the renderer
          // thread never reads a half-filled map.
          SparseArray<ModelDM> panelsMap = new SparseArray<ModelDM>();
          for(ModelDM modelDM: comicPagePanels)
          {
            ComicPanelDM panelDM = (ComicPanelDM) modelDM;
            panelsMap.put(modelDM.id, panelDM);
          }
          // From here, the renderer and navigation threads see this page's panels.
          mCurrentPagePanelsMap = panelsMap;

          mCurrentPageDialogues = dialogues;
          SparseArray<ModelDM> headsMap = new SparseArray<ModelDM>();
          for(ModelDM modelDM: dialogueHeads)
          {
            DialogHeadDM headDM = (DialogHeadDM) modelDM;
            headsMap.put(modelDM.id, headDM);
          }
          mCurrentPageDialogueHeadsMap = headsMap;

        }

        // start the auto reader and initiate read
        if(mAutoReader == null && i == mCurrentPageIdx)
        {
          // The check stops a stopped reader from starting its threads again.
          if(!mStopped)
          {
            startReading();
          }
        }

      }

      Logger.logToConsole("Finished fetching comic page details of page " + (i+1));
    }
  }

  /**
   * A blank or whitespace-only line hides the text view; otherwise it is shown.
   */
  public void updateText(String comicText)
  {
    mText = comicText;
    mReader.setDialogLineText(mText);
    if(mText.trim().length() == 0)
    {
      mReader.setDialogLineVisible(false);
    }
    else
    {
      mReader.setDialogLineVisible(true);
    }
  }

  /**
   * FORWARD turns -1 into 0, steps within the page, or moves to the next page at the last line.
   * BACKWARD mirrors this. NO_DIRECTION leaves the index as the caller set it. It then renders the
   * line, saves lastDialogRead and updates the bookmark. Example: on a 3-line page at index 2,
   * FORWARD loads the next page and sets the index to 0.
   */
  private void resolveDialogLine(Direction direction)
  {
    mLastNavigationDirection = direction;
        // The whole move is skipped when the current page has no lines; that check also stops the
        // reader.
        if(!isCurrentPageDetailsNotFetched())
        {
          boolean lastPage = false;

          if(direction == Direction.FORWARD)
          {
            if(mCurrentDialogueIdx == -1)
            {
              mCurrentDialogueIdx = 0;
            }
            else if(mCurrentDialogueIdx < mCurrentPageDialogues.size()-1)
            {
              mCurrentDialogueIdx++;
            }
            else if(mCurrentDialogueIdx == mCurrentPageDialogues.size()-1)
            {
              // resolveCurrentPage loads the new page on this thread before returning, so the
              // check below already looks at the new page's lines.
              resolveCurrentPage(Direction.FORWARD);
              // check if current page details aren't fetched
              if(isCurrentPageDetailsNotFetched())
              {
                return;
              }
              // finished the page
              // continue reading from next page
              if(mCurrentPageIdx != mPreviousPageIdx)
              {
                mCurrentDialogueIdx = 0;
              }
              else
              {
                // reached last page...
                // finished bottom of page
                lastPage = true;
              }
            }
          }
          else if(direction == Direction.BACKWARD)
          {
            // At the first line of the first page, a backward move does nothing.
            if(mCurrentDialogueIdx == 0 && mCurrentPageIdx == 0)
            {
              return;
            }

            if(mCurrentDialogueIdx == -1)
            {
              mCurrentDialogueIdx = 0;
            }
            else if(mCurrentDialogueIdx > 0)
            {
              mCurrentDialogueIdx--;
            }
            else if(mCurrentDialogueIdx == 0)
            {
              // Moving back a page loads the previous page synchronously and then lands on its
              // last line.
              resolveCurrentPage(Direction.BACKWARD);
              // check if current page details are not fetched
              if(isCurrentPageDetailsNotFetched())
              {
                return;
              }
              // A previous page with 6 lines puts the index at 5.
              mCurrentDialogueIdx = mCurrentPageDialogues.size()-1;
            }
          }

          if(lastPage)
          {
            Logger.logToConsole("On the end of last page in the comic pages vector");

            // With no page task running, no more pages are coming, so the end of the issue opens
            // the pages screen.
            if(!mFetchingAdditionalPages)
            {
              Logger.logToConsole("Finished reading comic issue");

              // handle the onFinished re-reading of the comic issue - open the book page
              mReader.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  mReader.openPagesScreen();
                }
              });
              return;
            }
            else
            {
              boolean wasFetchingAdditionalPages = true;
              // Otherwise this waits in one-second steps until the page task clears its flag, then
              // retries the same move, which now finds the appended pages. A stopped reader's task
              // leaves the flag set, so stopping ends the wait and the move.
              mReader.displayProgressBar();
              while(mFetchingAdditionalPages && !mStopped)
              {
                Logger.logToConsole("Waiting FetchAdditionalPagesAndTheirDetailsTask to finish");
                try
                {
                  // sleep 1 second
                  Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                  ErrorHandler.handleError(TAG, 429, e);
                }
              }

              if(wasFetchingAdditionalPages && !mStopped)
              {
                // recursively resolve this new page info
                resolveDialogLine(direction);
              }
            }
          }
          else
          {
            // The line's duration feeds the auto-reader countdown. Setting the head id shifts the
            // old one into mPreviousDialogueHeadId, which updateRenderer compares.
            DialogLineDM dialogLineDM = (DialogLineDM) mCurrentPageDialogues.get(mCurrentDialogueIdx);
            mDuration = dialogLineDM.duration;
            setCurrentPanelId(dialogLineDM.comicPanelId);
            setCurrentDialogueHeadId(dialogLineDM.dialogHeadId);

            // update() only raises a flag and pauses the auto reader. The renderer thread draws
            // within about 20 ms and resumes the auto reader through proceed.
            mUpdateRenderer.update();
            if(mFlipped)
            {
              mFlipped = false;
            }
            // update the page's lastDialogRead
            ComicPageDM pageDM = (ComicPageDM) mComicIssuePages.get(mCurrentPageIdx);
            // Written on every move, so a later open that continues reading resumes at this line.
            pageDM.lastDialogRead = dialogLineDM.id;
            ComicPageDAO comicPageDAO = new ComicPageDAOImpl();
            comicPageDAO.update(pageDM);
            Logger.logToConsole("Updating issue's last page read with last dialog read " + pageDM.lastDialogRead);
          }

          // update the comic bookmark's page (and issue) - this tracks the user's page navigation
          updateComicBookmark();
        }// end isCurrentPageDetailsFetched block
  }

  /**
   * Returns true when the current page has no dialogues, meaning loading failed or was not
   * allowed. Unless the reader is already stopped, it stops the reader on the UI thread. It then
   * shows the unlock screen for pages whose permission came from the server check, and the
   * CHECK_NET_DIALOG_ID dialog otherwise.
   */
  private boolean isCurrentPageDetailsNotFetched()  // there does not exist dialogues for the page which should be fetching its details
  {
    // Also true for a page that was not permitted, because fetchComicPageDetails installs the
    // empty list it started with.
    if( mCurrentPageDialogues.isEmpty() )
    {
      if(!mStopped)
      {
        mReader.runOnUiThread(new Runnable()
        {
          public void run()
          {
            Logger.logToConsole("Fetching current page details failed");
            Logger.logToConsole("Stopping reader.....");
            // stop() runs on the UI thread here, after this method has already returned true to
            // the navigation thread.
            stop();
            if(mDialogLinePullDisallowedPagesIdx.contains(mCurrentPageIdx))
            {
              // getCurrentComicPage reads mCurrentPageIdx when the Runnable runs on the UI thread.
              mReader.unlockPageToContinueReading(getCurrentComicPage().displayOrder);
            }
            else
            {
              mReader.hideProgressBar();
              mReader.showMyDialog(ReaderActivity.CHECK_NET_DIALOG_ID);
            }

          }
        });
      }
      return true;
    }
    return false;
  }

  /**
   * The index is clamped at both ends, and no loading happens when it does not change. Otherwise
   * the new page loads on this thread, the page after it loads on a new thread, and the page
   * buffer is topped up.
   */
  private void resolveCurrentPage(Direction _direction)
  {
    mPreviousPageIdx = mCurrentPageIdx;
    if(_direction == Direction.FORWARD)
    {
      if(mCurrentPageIdx < mComicIssuePages.size()-1)
      {
        ++mCurrentPageIdx;
      }
    }
    else if(_direction == Direction.BACKWARD)
    {
      if(mCurrentPageIdx > 0)
      {
        --mCurrentPageIdx;
      }
    }

    // With 4 pages, moving forward to index 3 gives mNextPageIdx 3; moving back to 1 gives 2.
    mNextPageIdx = (mCurrentPageIdx + 1 < mComicIssuePages.size()) ? (mCurrentPageIdx + 1) :  mCurrentPageIdx;

    if(mCurrentPageIdx != mPreviousPageIdx)
    {
      // The load is synchronous so that resolveDialogLine sees the new page's lines as soon as
      // this returns.
      fetchComicPageDetails(mCurrentPageIdx, mCurrentPageIdx);
      // On the last page the next index is the current one, which was just loaded here; a second
      // load of it in parallel would race this one.
      if(mNextPageIdx != mCurrentPageIdx)
      {
        new HandlerThread("FetchComicPageDetails", Process.THREAD_PRIORITY_BACKGROUND)
        {
          @Override
          public void run()
          {
            // mNextPageIdx is read when this thread runs, so a later move can change which page it
            // loads.
            fetchComicPageDetails(mNextPageIdx, mNextPageIdx);
          }
        }.start();
      }
      // Called after each page change so that the buffer of pages after the current one stays at
      // PAGE_BUFFER_SIZE.
      fetchAdditionalPages();
    }
  }

  private void setCurrentPanelId(int _panelId)
  {
    mCurrentPanelId = _panelId;
  }

  /**
   * Keeps the head before this one, so updateRenderer can tell whether the speaker changed.
   */
  private void setCurrentDialogueHeadId(int _comicDialogueHeadId)
  {
    mPreviousDialogueHeadId = mCurrentDialogueHeadId;
    mCurrentDialogueHeadId = _comicDialogueHeadId;
  }

  private void setToFirstPanel()
  {
    mCurrentDialogueIdx = 0;
  }

  /**
   * An empty line list gives -1, the same as "no line shown yet".
   */
  private void setToLastPanel()
  {
    mCurrentDialogueIdx = mCurrentPageDialogues.size()-1;
  }

  /**
   * Returns null when the id is not in the current page's map.
   */
  public ComicPanelDM getCurrentPanel()
  {
    return (ComicPanelDM) mCurrentPagePanelsMap.get(mCurrentPanelId);
  }

  /**
   * Valid only after a line has been resolved; with the index at -1, the list get throws.
   */
  public DialogLineDM getCurrentDialogLine()
  {
    return (DialogLineDM) mCurrentPageDialogues.get(mCurrentDialogueIdx);
  }

  public ComicPageDM getCurrentComicPage()
  {
    return (ComicPageDM) mComicIssuePages.get(mCurrentPageIdx);
  }

  // spaceAlignment: MIDDLE = centered with slack on both sides, TOPLEFT = slack goes to the next panels, BOTTOMRIGHT = slack goes to the previous panels
  public void setDrawablePanelLocation(final DrawablePanel drawablePanel, SpaceCoordinates spaceCoordinates, int spaceAlignment)
  {
    // Recursion ends at a null neighbour or when the slack is within the deltas. Height slack is
    // tried first, so width slack is used only when the vertical slack is 10 px or less. MIDDLE
    // places both neighbours, TOPLEFT only the following panels, and BOTTOMRIGHT only the
    // preceding ones.
    if(drawablePanel != null)
    {
      // according to the space alignment, distribute the slack to the adjacent sides
      if(spaceAlignment == DrawablePanel.SPACE_ALIGNMENT_MIDDLE)
      {
        drawablePanel.setDrawLocation(spaceCoordinates, spaceAlignment);
        // MIDDLE splits the slack in half. A 1000 px high space with a 600 px panel leaves
        // 200 px above for the previous panel and 200 px below for the next.
        final int emptyHeight = (spaceCoordinates.getHeight() - drawablePanel.getHeight())/2;
        // Width slack is also halved, one half per side.
        final int emptyWidth = (spaceCoordinates.getWidth() - drawablePanel.getWidth())/2;
        if(emptyHeight > EMPTY_H_DELTA)
        {
          // vertical vector

          // distribute the free height to the prev & next children
          // prev top
          SpaceCoordinates topSpaceCoordinates = new SpaceCoordinates(
            new Point(spaceCoordinates.getBottomLeft().x, spaceCoordinates.getTopLeft().y + emptyHeight), new Point(spaceCoordinates.getBottomRight().x, spaceCoordinates.getTopRight().y + emptyHeight),
            new Point(spaceCoordinates.getTopLeft().x, spaceCoordinates.getTopLeft().y), new Point(spaceCoordinates.getTopRight().x, spaceCoordinates.getTopRight().y)
          );
          // The previous panel gets the strip from the top edge down emptyHeight px. BOTTOMRIGHT
          // passes its own slack further to the panels before it.
          setDrawablePanelLocation(drawablePanel.getPrevPanel(), topSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT);


          // next bottom
          SpaceCoordinates bottomSpaceCoordinates = new SpaceCoordinates(
            new Point(spaceCoordinates.getBottomLeft().x, spaceCoordinates.getBottomLeft().y), new Point(spaceCoordinates.getBottomRight().x, spaceCoordinates.getBottomRight().y),
            new Point(spaceCoordinates.getBottomLeft().x, spaceCoordinates.getBottomLeft().y - emptyHeight), new Point(spaceCoordinates.getBottomRight().x, spaceCoordinates.getBottomRight().y - emptyHeight)
          );
          // The next panel gets the mirror strip of emptyHeight px ending at the bottom edge, and
          // TOPLEFT passes its slack onward.
          setDrawablePanelLocation(drawablePanel.getNextPanel(), bottomSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
        }
        else if(emptyWidth > EMPTY_W_DELTA)
        {
          // horizontal vector

          // distribute the free width to the prev & next children
          // prev left
          SpaceCoordinates leftSpaceCoordinates = new SpaceCoordinates(
            new Point(spaceCoordinates.getBottomLeft().x, spaceCoordinates.getBottomLeft().y), new Point(spaceCoordinates.getBottomLeft().x + emptyWidth, spaceCoordinates.getBottomRight().y),
            new Point(spaceCoordinates.getTopLeft().x, spaceCoordinates.getTopLeft().y), new Point(spaceCoordinates.getTopLeft().x + emptyWidth, spaceCoordinates.getTopRight().y)
          );
          // In the horizontal case, the previous panel gets the left strip emptyWidth px wide.
          setDrawablePanelLocation(drawablePanel.getPrevPanel(), leftSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT);

          // next right
          SpaceCoordinates rightSpaceCoordinates = new SpaceCoordinates(
            new Point(spaceCoordinates.getBottomRight().x - emptyWidth, spaceCoordinates.getBottomLeft().y), new Point(spaceCoordinates.getBottomRight().x, spaceCoordinates.getBottomRight().y),
            new Point(spaceCoordinates.getTopRight().x - emptyWidth, spaceCoordinates.getTopLeft().y), new Point(spaceCoordinates.getTopRight().x, spaceCoordinates.getTopRight().y)
          );
          // The next panel gets the right strip emptyWidth px wide.
          setDrawablePanelLocation(drawablePanel.getNextPanel(), rightSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
        }
      }
      else if(spaceAlignment == DrawablePanel.SPACE_ALIGNMENT_TOPLEFT)
      {
        // lay out the next panels in the remaining space below or to the right
        drawablePanel.setDrawLocation(spaceCoordinates, spaceAlignment);
        // TOPLEFT gives all slack to the following panels. The same 1000 px space with a 600
        // px panel leaves a 400 px strip below for the next panel.
        final int emptyHeight = spaceCoordinates.getHeight() - drawablePanel.getHeight();
        // Used only when the vertical slack is 10 px or less.
        final int emptyWidth = spaceCoordinates.getWidth() - drawablePanel.getWidth();

        if(emptyHeight > EMPTY_H_DELTA)
        {
          SpaceCoordinates bottomSpaceCoordinates = new SpaceCoordinates(
            new Point(spaceCoordinates.getBottomLeft().x, spaceCoordinates.getBottomLeft().y), new Point(spaceCoordinates.getBottomRight().x, spaceCoordinates.getBottomRight().y),
            new Point(spaceCoordinates.getBottomLeft().x, spaceCoordinates.getBottomLeft().y - emptyHeight), new Point(spaceCoordinates.getBottomRight().x, spaceCoordinates.getBottomRight().y - emptyHeight)
          );
          // This makes a chain. With a 1000 px space and a 600 px panel, the next panel gets a 400
          // px strip; if it is 300 px high, the panel after it gets the last 100 px.
          setDrawablePanelLocation(drawablePanel.getNextPanel(), bottomSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
        }
        else if(emptyWidth > EMPTY_W_DELTA)
        {
          SpaceCoordinates rightSpaceCoordinates = new SpaceCoordinates(
            new Point(spaceCoordinates.getBottomRight().x - emptyWidth, spaceCoordinates.getBottomLeft().y), new Point(spaceCoordinates.getBottomRight().x, spaceCoordinates.getBottomRight().y),
            new Point(spaceCoordinates.getTopRight().x - emptyWidth, spaceCoordinates.getTopLeft().y), new Point(spaceCoordinates.getTopRight().x, spaceCoordinates.getTopRight().y)
          );
          // Without vertical room, the next panel takes the strip to the right.
          setDrawablePanelLocation(drawablePanel.getNextPanel(), rightSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
        }
      }
      else if(spaceAlignment == DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT)
      {
        // lay out the previous panels in the remaining space above or to the left
        drawablePanel.setDrawLocation(spaceCoordinates, spaceAlignment);
        // BOTTOMRIGHT mirrors this upward and leftward for the preceding panels.
        final int emptyHeight = spaceCoordinates.getHeight() - drawablePanel.getHeight();
        // The slack goes wholly to the preceding panels, above first and otherwise to the left.
        final int emptyWidth = spaceCoordinates.getWidth() - drawablePanel.getWidth();

        if(emptyHeight > EMPTY_H_DELTA)
        {
          SpaceCoordinates topSpaceCoordinates = new SpaceCoordinates(
            new Point(spaceCoordinates.getBottomLeft().x, spaceCoordinates.getTopLeft().y + emptyHeight), new Point(spaceCoordinates.getBottomRight().x, spaceCoordinates.getTopRight().y + emptyHeight),
            new Point(spaceCoordinates.getTopLeft().x, spaceCoordinates.getTopLeft().y), new Point(spaceCoordinates.getTopRight().x, spaceCoordinates.getTopRight().y)
          );
          // The previous panel takes the top strip and passes its own slack further up.
          setDrawablePanelLocation(drawablePanel.getPrevPanel(), topSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT);
        }
        else if(emptyWidth > EMPTY_W_DELTA)
        {
          SpaceCoordinates leftSpaceCoordinates = new SpaceCoordinates(
            new Point(spaceCoordinates.getBottomLeft().x, spaceCoordinates.getBottomLeft().y), new Point(spaceCoordinates.getBottomLeft().x + emptyWidth, spaceCoordinates.getBottomRight().y),
            new Point(spaceCoordinates.getTopLeft().x, spaceCoordinates.getTopLeft().y), new Point(spaceCoordinates.getTopLeft().x + emptyWidth, spaceCoordinates.getTopRight().y)
          );
          // The previous panel takes the left strip when there is no vertical slack above 10 px.
          setDrawablePanelLocation(drawablePanel.getPrevPanel(), leftSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_BOTTOMRIGHT);
        }
      }
    }
  }

  /**
   * Builds a linked chain that starts at the current panel image and has up to four more links for
   * the following lines, which may reach into the next page. It returns null without a current
   * image and stops early when a panel record or a stored image is missing.
   */
  private DrawablePanel buildDrawablePanel()
  {
    if(mComicIssuePanelImage != null)
    {
      DrawablePanel drawablePanel = new DrawablePanel(mComicIssuePanelImage, mComicIssuePanelImageName);
      DrawablePanel currentDrawablePanel = drawablePanel;
      List<ModelDM> dialogues = new ArrayList<ModelDM>();
      // FETCH THE NEXT 4
      dialogues.addAll(mCurrentPageDialogues);
      // The next page's lines are appended, so indexes past the end of the current page continue
      // into the next page.
      if(mCurrentPageIdx + 1 < mComicIssuePages.size())
      {
        final ComicPageDM nxtPageDM = (ComicPageDM) mComicIssuePages.get(mNextPageIdx);
        DialogLineDAO dialogLineDAO = new DialogLineDAOImpl();
        List<ModelDM> nxtPageDialogLines = dialogLineDAO.readForeignKey("comicPageId", nxtPageDM.id, "displayOrder", " ASC");
        dialogues.addAll(nxtPageDialogLines);
      }


      DialogLineDM nxtDialogLineDM;
      // With index 5 on a 7-line page and a 10-line next page, the loop visits 6 to 9: the last
      // line of this page and the first three of the next.
      int start = mCurrentDialogueIdx+1;
      int count = start + 4; // display 4 panels ahead
      if(count > dialogues.size())
      {
        count = dialogues.size();
      }
      for(int i = start; i < count; i++)
      {
        nxtDialogLineDM = (DialogLineDM) dialogues.get(i);
        // Panels of the next page are not in the current map, so they are looked up in the
        // database by local id.
        ComicPanelDM nxtPanelDM = (ComicPanelDM) mCurrentPagePanelsMap.get(nxtDialogLineDM.comicPanelId); // look in cache
        if(nxtPanelDM == null)
        {
          ComicPanelDAO nxtComicPanelDAO = new ComicPanelDAOImpl();
          List<ModelDM> panelList = nxtComicPanelDAO.readField("id", nxtDialogLineDM.comicPanelId);
          if(panelList.isEmpty())
          {
            // A missing panel record ends the chain at the links built so far.
            return drawablePanel;
          }
          nxtPanelDM = (ComicPanelDM) panelList.get(0); // look in db
        }

        String panelImageName = nxtPanelDM.comicPageId + "-" + nxtPanelDM.id + ".jpg";

        // reuse currentDrawablePanel images
        final Bitmap panelImage;

        // This compares only with the previous link, so consecutive lines on one panel reuse its
        // bitmap and still add a separate link for it.
        if(currentDrawablePanel.getName().equals(panelImageName))
        {
          panelImage = currentDrawablePanel.getPanelBitmap();
        }
        else
        {
          // retrieve the panel image
          panelImage = getDialogueHeadOrPanelImageToDisplay(nxtPanelDM.imageUrl, ImageDM.IMAGE_TYPE_PANEL, panelImageName, Filesystem.Directory.COMIC_PANELS_DIR, false);
        }
        if(panelImage == null)
        {
          // use the current gotten panels...
          return drawablePanel;
        }
        // link the new panel to the current
        final DrawablePanel nxtDrawablePanel = new DrawablePanel(panelImage, panelImageName);
        // Each new link is appended after the last one, so the chain keeps the order of the lines.
        currentDrawablePanel.setNextPanel(nxtDrawablePanel);
        currentDrawablePanel = nxtDrawablePanel;
      }
      return drawablePanel;
    }
    return null;
  }

  private void updateRenderer()
  {
    mSwitchDialogHead = false;
    // && binds before ||, so the head switches when there is no photo yet or when the speaking
    // head changed.
    if(mDialogueHeadPhoto != null && (mPreviousDialogueHeadId != mCurrentDialogueHeadId) || mDialogueHeadPhoto == null)
    {
      mSwitchDialogHead = true;
    }
    ComicPanelDM comicPanelDM = (ComicPanelDM) mCurrentPagePanelsMap.get(mCurrentPanelId);
    mComicIssuePanelImageName = comicPanelDM.comicPageId + "-" + comicPanelDM.id + ".jpg";
    // retrieve the panel's image
    mComicIssuePanelImage = getDialogueHeadOrPanelImageToDisplay(comicPanelDM.imageUrl, ImageDM.IMAGE_TYPE_PANEL, mComicIssuePanelImageName, Filesystem.Directory.COMIC_PANELS_DIR, true);
    if(mReader.isGL2Supported())
    {
      // build the chain of upcoming panel images
      final DrawablePanel currentDrawablePanel = buildDrawablePanel();
      if(mComicIssuePanelImage != null)
      {
        // The current panel is placed top-left on the full screen, and the following panels fill
        // the space left over.
        setDrawablePanelLocation(currentDrawablePanel, mScreenSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);
        DrawablePanel nextDrawablePanel = currentDrawablePanel.getNextPanel();
        if(nextDrawablePanel != null)
        {
          DrawablePanel dp;
          Rect rectD;

          // Keeps where the first layout put the next panel; it is null when there was no room for
          // it.
          final Rect nextDrawablePanelLocation = nextDrawablePanel.getDrawLocation();
          // Lays the next panel's chain out again as if it had the whole screen. TOPLEFT touches
          // only the panels after it.
          setDrawablePanelLocation(nextDrawablePanel, mScreenSpaceCoordinates, DrawablePanel.SPACE_ALIGNMENT_TOPLEFT);

          // offset the following panels relative to the current panel's layout
          if(nextDrawablePanelLocation == null) // means that the nextPanel is not included in the current page DrawablePanel images
          {
            // If the next panel did not fit on screen, its re-laid chain is shifted right by the
            // current panel's right edge. With an edge at 800, a rect spanning 0 to 600 moves to
            // 800 to 1400.
            dp = nextDrawablePanel; // equate to nextDrawablePanel
            while(dp != null)
            {
              rectD = dp.getDrawLocation();
              if(rectD == null)
              {
                break;
              }
              // shift to the right of the current panel
              rectD.left += currentDrawablePanel.getDrawLocation().right;
              rectD.right += currentDrawablePanel.getDrawLocation().right;
              dp.setDrawLocation(rectD);
              dp = dp.getNextPanel();
            }
          }
          else
          {
            // Otherwise the chain moves by the next panel's first-layout offset. With that panel
            // at left 0 and top 600, every following rect moves down 600.
            dp = nextDrawablePanel;
            while(dp != null)
            {
              rectD = dp.getDrawLocation();
              if(rectD == null)
              {
                break;
              }
              // shift by the next panel's previous location
              rectD.left += nextDrawablePanelLocation.left;
              rectD.right += nextDrawablePanelLocation.left;
              rectD.top += nextDrawablePanelLocation.top;
              rectD.bottom += nextDrawablePanelLocation.top;
              dp.setDrawLocation(rectD);
              dp = dp.getNextPanel();
            }
          }

        }
        mReader.hideProgressBar();
        mReader.setPanelImage(currentDrawablePanel);
      }
    }
    else
    {
      // Without GL2, only the single current bitmap is shown and no chain is built.
      mReader.hideProgressBar();
      mReader.setPanelImage(mComicIssuePanelImage);
    }

    // Resumes the ticks paused by update(); startReading creates mAutoReader before any navigation
    // can reach this point.
    mAutoReader.proceed();

    // N is the number of pages loaded so far, which grows as more pages are appended.
    if(mCurrentDialogueIdx == 0 && mLastNavigationDirection != Direction.BACKWARD)
    {
      mReader.showPageInfo("Page " + (mCurrentPageIdx + 1) + " of " + mComicIssuePages.size());
    }
  }

  /**
   * Shows the text of the current line; it needs the index to be 0 or above.
   */
  public void updateTextCall()
  {
    DialogLineDM dialogLineDM = (DialogLineDM) mCurrentPageDialogues.get(mCurrentDialogueIdx);
    updateText(dialogLineDM.line);
  }

  /**
   * Reloads and shows the head image only when updateRenderer has flagged a change of speaker.
   */
  public void updateDHCall()
  {
    if(mSwitchDialogHead)
    {
      DialogHeadDM dialogHeadDM = (DialogHeadDM) mCurrentPageDialogueHeadsMap.get(mCurrentDialogueHeadId);
      mDialogueHeadPhoto = getDialogueHeadOrPanelImageToDisplay(dialogHeadDM.imageUrl, ImageDM.IMAGE_TYPE_HEAD,
        dialogHeadDM.name + "-" + dialogHeadDM.id + ".jpg", Filesystem.Directory.COMIC_DIALOG_HEAD_DIR, true);
      // Heads whose name contains "naration", in any letter case, show no image.
      mReader.setDialogHeadImage(
        (dialogHeadDM.name.toLowerCase().contains("naration")) ? null : mDialogueHeadPhoto
      );
    }
  }

  /**
   * The navigation methods below act only in MANUAL mode, and each one runs its move on a new
   * thread.
   */
  public void previousComicPagePanel()
  {
    if(mReaderMode == ReaderMode.MANUAL)
    {
      mFlipped = true;
      mFlipDirection = Direction.BACKWARD;
      handleUserNavigation();
    }

  }

  public void nextComicPagePanel()
  {
    if(mReaderMode == ReaderMode.MANUAL)
    {
      mFlipped = true;
      mFlipDirection = Direction.FORWARD;
      handleUserNavigation();
    }
  }

  /**
   * Sets the index to 0 first; NO_DIRECTION then shows that line without moving.
   */
  public void firstComicPagePanel()
  {
    if(mReaderMode == ReaderMode.MANUAL)
    {
      mFlipped = true;
      setToFirstPanel();
      mFlipDirection = Direction.NO_DIRECTION;
      handleUserNavigation();
    }
  }

  /**
   * Shows whatever index is already set, from fetchComicPageDetails or the second constructor.
   */
  public void lastReadComicPagePanel()
  {
    if(mReaderMode == ReaderMode.MANUAL)
    {
      mFlipped = true;
      mFlipDirection = Direction.NO_DIRECTION;
      handleUserNavigation();
    }

  }

  public void lastComicPagePanel()
  {
    if(mReaderMode == ReaderMode.MANUAL)
    {
      mFlipped =  true;
      setToLastPanel();
      mFlipDirection = Direction.NO_DIRECTION;
      handleUserNavigation();
    }
  }

  /**
   * mFlipDirection is read when the thread runs, so two quick calls can both use the later
   * direction.
   */
  public void handleUserNavigation()
  {
    new HandlerThread("UserNavigationHandler", Process.THREAD_PRIORITY_BACKGROUND)
    {
      @Override
      public void run()
      {
        resolveDialogLine(mFlipDirection);
      }
    }.start();
  }

  /**
   * Flips between AUTO and MANUAL and stores the choice in settings. The
   * button and the analytics label use the mode's display name, "SWIPE" for MANUAL.
   */
  public void toggleReaderMode()
  {
    // The stored value is overwritten in both branches; it remains only if the mode is neither of
    // the two.
    int readerMode = DatabaseManager.getInstance(true).settingsDM.readerMode;
    if(mReaderMode == ReaderMode.AUTO)
    {
      mReaderMode = ReaderMode.MANUAL;
      readerMode = SettingsDM.READER_MODE_MANUAL;
    }
    else if(mReaderMode == ReaderMode.MANUAL)
    {
      mReaderMode = ReaderMode.AUTO;
      readerMode = SettingsDM.READER_MODE_AUTO;
    }
    DatabaseManager.getInstance(true).settingsDM.readerMode = readerMode;
    new SettingsDAOImpl().update(DatabaseManager.getInstance(true).settingsDM);
    mReader.toggleReadModeButton(mReaderMode.toString());
    // send in the GA event
    GoogleAnalyticsHelper.handleEvent(mReader, "comic_reader", "button_press", "toggled_reader_mode_to_" + mReaderMode.toString());
  }

  public ReaderMode getReaderMode()
  {
    return mReaderMode;
  }

  /**
   * Asks the image workers, renderer, reading timer and page task to end after their current step, and sets
   * mStopped, which loading loops check between steps. Threads inside a network call finish it
   * first.
   */
  public void stop()
  {
    for(int i=0; i<mFetchImageTaskList.size(); i++)
    {
      mFetchImageTaskList.get(i).shutDown();
    }
    if(mAutoReaderTimerHandler != null)
    {
      // The interrupt ends TimerHandler's loop, even when it arrives during a sleep.
      mAutoReaderTimerHandler.interrupt();
    }
    if(mUpdateRenderer != null)
    {
      mUpdateRenderer.shutDown();
    }
    if(mFetchAdditionalPagesAndTheirDetailsTask != null)
    {
      mFetchAdditionalPagesAndTheirDetailsTask.shutDown();
    }
    // Set after the shutdown calls. Loader threads that are already running see it at their next
    // check.
    mStopped = true;
    Logger.logToConsole("Reader stopped");
  }

  /**
   * With 10 local pages and the current index 8, one page follows, which is below 3, so 2 pages
   * are requested starting at server index 10. The local count is used as the server start index,
   * so the local pages must be the issue's first pages in order.
   */
  private void fetchAdditionalPages()
  {
    int lastPageIdx = mComicIssuePages.size()-1;
    int pageCountAfterCurrentPg = lastPageIdx-mCurrentPageIdx;

    // Once every page of the issue is stored locally, no more requests are made.
    boolean issueFullyFetched = mComicIssuePages.size() == mComicIssueDM.pageCount;

    // if mCurrentPageIdx + PAGE_BUFFER_SIZE >= mComicIssuePages.size()
    if( pageCountAfterCurrentPg < PAGE_BUFFER_SIZE && !issueFullyFetched )
    {
      int pageCountToFetch = PAGE_BUFFER_SIZE - pageCountAfterCurrentPg;

      if(!mFetchingAdditionalPages)
      {
        mFetchAdditionalPagesAndTheirDetailsTask = new FetchAdditionalPagesAndTheirDetailsTask(mComicIssuePages.size(), pageCountToFetch);
        // Set before the start, so a second call right after starts no second task.
        mFetchingAdditionalPages = true;
        mFetchAdditionalPagesAndTheirDetailsTask.start();
      }
    }
  }

  /**
   * Marks the page as busy and requests its dialogueCount lines from server index 0. It starts one
   * DialogLineLoading thread per line and polls every 100 ms until all finish. If any loader
   * aborted, nothing is stored and an empty list is returned; otherwise every line is created
   * locally and returned. The busy mark is removed on every return path.
   */
  private List<ModelDM> fetchPageDialoguesAndTheirDetailsFromServer(final ComicPageDM _localComicPageDM, boolean _assignFetchImageTask) // assumes that the _localComicPageDM has been persisted to the local db
  {
    synchronized (mPagesBeingFetchedDetails)
    {
      mPagesBeingFetchedDetails.add(_localComicPageDM.id);
    }

    List<ModelDM> fetchedAndPersistedPageDialogues = new ArrayList<ModelDM>();

    // fetch the dialogLines of the current page to display from server
    // assumption: _localComicPageDM has been persisted to the local db.
    NRequest.HandleRequestRet handleRequestRet =  fetchDialoguesFromServer(_localComicPageDM.serverId, 0, _localComicPageDM.dialogueCount); // may return null

    // A stop during the request returns at once with an empty list and stores nothing.
    if(mStopped)
    {
      synchronized (mPagesBeingFetchedDetails)
      {
        mPagesBeingFetchedDetails.remove(Integer.valueOf(_localComicPageDM.id));
      }
      return fetchedAndPersistedPageDialogues;
    }

    if(handleRequestRet != null)
    {
      List<ModelDM> dialogLinesToPersist = new ArrayList<ModelDM>();

      List<ServerDM> dialoguesRead = handleRequestRet.readRecords;
      int i;

      List<DialogLineLoading> dialogLineLoadingList = new ArrayList<DialogLineLoading>();
      for(i=0; i<dialoguesRead.size(); i++)
      {
        com.welvador.leticenter.server.persist.models.DialogLineDM serverDialogueLine = (com.welvador.leticenter.server.persist.models.DialogLineDM) dialoguesRead.get(i);
        // Each loader resolves its line's head and panel in parallel, from the database or the
        // server.
        final DialogLineLoading dialogLineLoading = new DialogLineLoading(serverDialogueLine, _assignFetchImageTask, _localComicPageDM);
        dialogLineLoading.start();
        dialogLineLoadingList.add(dialogLineLoading);
      }

      boolean allDone;
      boolean aborted;
      while(true)
      {
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
          ErrorHandler.handleError(TAG, 1414, e);
        }
        allDone = true;
        aborted = false;
        // Rebuilt on each pass, so the final pass holds every line in loader order, which is the
        // order the server returned.
        dialogLinesToPersist.clear();
        for(i=0; i<dialogLineLoadingList.size(); i++)
        {
          DialogLineLoading dialogLineLoading = dialogLineLoadingList.get(i);
          allDone &= dialogLineLoading.isDone;
          aborted |= dialogLineLoading.aborted;
          dialogLinesToPersist.addAll(dialogLineLoading.dialogLinesToPersist);
        }

        if(allDone)
        {
          // One aborted loader discards the whole page, so a page's lines are stored all together
          // or not at all. Heads and panels that other loaders already stored stay in the
          // database.
          if(aborted)
          {
            break;
          }
          else
          {
            // persist
            DialogLineDAO dialogLineDAO = new DialogLineDAOImpl();
            for(ModelDM modelDM: dialogLinesToPersist)
            {
              DialogLineDM dialogLineDM = (DialogLineDM) modelDM;
              dialogLineDAO.create(dialogLineDM);
            }
            fetchedAndPersistedPageDialogues = dialogLinesToPersist;
          }

          break;
        }
      }

    }

    synchronized (mPagesBeingFetchedDetails)
    {
      mPagesBeingFetchedDetails.remove(Integer.valueOf(_localComicPageDM.id));
    }
    return fetchedAndPersistedPageDialogues;
  }

  /**
   * Requests up to 1000 sounds of the comic, ordered by displayOrder, from index 0.
   */
  private NRequest.HandleRequestRet fetchComicSoundsFromServer(int _comicId)
  {
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("comicId");
    List<Object> fieldValues = new ArrayList<Object>();
    fieldValues.add(_comicId);
    NRequest nRequest = new NReadFK(fieldNames, fieldValues, "displayOrder", 0, 0, 1000, PersistConstants.COMIC_SOUNDDM_TYPE);
    return nRequest.handleRequest();
  }

  private NRequest.HandleRequestRet fetchPagesFromServer(int _issueId, int _serverStartIndex, int _pageCount) // may return null
  {
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add(com.welvador.leticenter.server.persist.models.ComicPageDM.COMIC_ISSUE_ID);
    List<Object> fieldValues = new ArrayList<Object>();
    fieldValues.add(_issueId);
    NRequest nRequest = new NReadFK(fieldNames, fieldValues, "displayOrder", 0, _serverStartIndex, _pageCount, PersistConstants.COMICPAGEDM_TYPE);
    return nRequest.handleRequest();
  }

  /**
   * Matches the page's server id; the field name is sent as spelled.
   */
  private NRequest.HandleRequestRet fetchDialoguesFromServer(int _pageId, int _serverStartIndex, int _dialogueCount) //may return null
  {
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("comicPageID");
    List<Object> fieldValues = new ArrayList<Object>();
    fieldValues.add(_pageId);
    NRequest nRequest = new NReadFK(fieldNames, fieldValues, "displayOrder", 0, _serverStartIndex, _dialogueCount, PersistConstants.DIALOGLINEDM_TYPE);
    return nRequest.handleRequest();
  }

  private NRequest.HandleRequestRet fetchDialogueHeadFromServer(int _serverId)  //may return null
  {
    NRead nRequest = new NRead(_serverId, PersistConstants.DIALOGHEADDM_TYPE);
    return nRequest.handleRequest();
  }

  private NRequest.HandleRequestRet fetchDialoguePanelFromServer(int _serverId)  //may return null
  {
    NRead nRequest = new NRead(_serverId, PersistConstants.COMICPANELDM_TYPE);
    return nRequest.handleRequest();
  }

  /**
   * The request is skipped when an equal item (same url and type) is still queued. Items a worker
   * has already taken can be queued again, and the worker then finds the stored image and skips
   * it.
   */
  private void assignFetchImageTask(String _imageUrl, int _imageType, String _relativePath, Filesystem.Directory _directory)
  {
    final FetchImageWork fetchImageWork = new FetchImageWork(_imageUrl, _imageType, _directory, _relativePath);
    if(!mImagesToFetchQueue.contains(fetchImageWork))
    {
      synchronized (mImagesToFetchQueue)
      {
        mImagesToFetchQueue.add(fetchImageWork);
      }
    }
  }

  /**
   * Returns the stored image decoded from file when it exists. Otherwise it returns null when
   * fetchOnline is false, or gets the image through the queue or by a direct download.
   */
  private Bitmap getDialogueHeadOrPanelImageToDisplay(String _imageUrl, int _imageType, String _relativePath, Filesystem.Directory _directory, boolean fetchOnline)
  {
    Bitmap bitmap = null;
    ImageDM imageDM;
    imageDM = getPersistedImage(_imageUrl);
    if(imageDM == null) // try fetching it...
    {
      if(fetchOnline)
      {
        mReader.displayProgressBar();
        // check if fetch is already being carried out... wait for it to finish if so...
        FetchImageWork fetchImageWork = new FetchImageWork(_imageUrl, _imageType, _directory, _relativePath);
        // A queued item that is not at the front is removed, so this thread downloads it itself
        // instead of waiting behind others. An item at the front stays and is waited for below.
        if(mImagesToFetchQueue.contains(fetchImageWork) && mImagesToFetchQueue.indexOf(fetchImageWork) != 0)
        {
          synchronized (mImagesToFetchQueue)
          {
            // fetch it here instead of waiting for the queue
            mImagesToFetchQueue.remove(fetchImageWork);
          }

        }

        // The wait ends when a worker takes the item off the queue, which the worker does before
        // downloading.
        while(mImagesToFetchQueue.contains(fetchImageWork))
        {
          Logger.logToConsole("Waiting FetchImageTask to finish fetching image to display");
          try
          {
            // sleep 1 second
            Thread.sleep(1000);
          }
          catch (InterruptedException e)
          {
            ErrorHandler.handleError(TAG, 1276, e);
          }
        }
        // fetch the image directly if it is still not persisted
        imageDM = getPersistedImage(_imageUrl);
        if(imageDM == null)
        {
          byte[] image;
          image = fetchImage(_imageUrl, _imageType);
          if(image != null)
          {
            // A downloaded image is decoded from memory, so it is returned even if saving it
            // fails; a null download leaves the bitmap null and saves nothing.
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
          }
          saveImageToFile(image, _imageUrl, _imageType, _relativePath, _directory);
        }
      }
    }
    if(imageDM != null) // decode the locally persisted image
    {
      // imagePath is relative to the directory passed in, the same as the name used when saving.
      bitmap = BitmapFactory.decodeFile(Filesystem.getFileHandle(imageDM.imagePath, _directory).getPath());
    }
    return bitmap;
  }

  /**
   * Builds an unsaved local line that points at local page, panel and head ids, with serverId
   * taken from the server line's id.
   */
  private DialogLineDM getNonPersistedDialogueDM(com.welvador.leticenter.server.persist.models.DialogLineDM _dialogueLineDM, int _pageId, int _panelId, int _dialogueHeadId)
  {
    DialogLineDM dialogDM = new DialogLineDM();
    dialogDM.serverId = _dialogueLineDM.id;
    dialogDM.comicPageId = _pageId;
    dialogDM.line = _dialogueLineDM.line;
    dialogDM.comicPanelId = _panelId;
    dialogDM.duration = _dialogueLineDM.duration;
    dialogDM.dialogHeadId = _dialogueHeadId;
    dialogDM.displayOrder = _dialogueLineDM.displayOrder;
    // Sound fields are copied only when set, so null values leave the local defaults in place.
    if(_dialogueLineDM.soundOn != null)
    {
      dialogDM.soundOn = _dialogueLineDM.soundOn;
    }
    if(_dialogueLineDM.soundOff != null)
    {
      dialogDM.soundOff = _dialogueLineDM.soundOff;
    }
    return dialogDM;
  }

  /**
   * The image url alone is the cache key. The first matching record is used, whatever its type or
   * path.
   */
  private ImageDM getPersistedImage(String _imageUrl)
  {
    ImageDM imageDM = null;
    List<ModelDM> imageList = new ImageDAOImpl().readField("imageUrl", _imageUrl);
    if(!imageList.isEmpty())
    {
      imageDM = (ImageDM) imageList.get(0);
    }
    return imageDM;
  }

  /**
   * Copies the server page into a new local record for the current issue; pushed is left at its
   * default.
   */
  private ComicPageDM persistPageToDB(com.welvador.leticenter.server.persist.models.ComicPageDM _comicPageDM)
  {
    ComicPageDAO comicPageDAO = new ComicPageDAOImpl();
    ComicPageDM localComicPageDM = new ComicPageDM();
    localComicPageDM.serverId = _comicPageDM.id;
    localComicPageDM.comicIssueId = mComicIssueDM.id;
    localComicPageDM.coverImageUrl = _comicPageDM.coverImageUrl;
    localComicPageDM.panelCount = _comicPageDM.panelCount;
    localComicPageDM.dialogueCount = _comicPageDM.dialogueCount;
    localComicPageDM.displayOrder = _comicPageDM.displayOrder;
    localComicPageDM.locked = _comicPageDM.locked;
    comicPageDAO.create(localComicPageDM);
    return localComicPageDM;
  }

  private ComicPanelDM persistPanelToDB(com.welvador.leticenter.server.persist.models.ComicPanelDM _comicPanelDM, int _pageId)
  {
    ComicPanelDAO comicPanelDAO = new ComicPanelDAOImpl();
    ComicPanelDM localComicPanelDM = new ComicPanelDM();
    localComicPanelDM.serverId = _comicPanelDM.id;
    localComicPanelDM.comicPageId = _pageId;
    localComicPanelDM.imageUrl = _comicPanelDM.imageUrl;
    comicPanelDAO.create(localComicPanelDM);
    return localComicPanelDM;
  }

  private DialogHeadDM persistDialogueHeadToDB(com.welvador.leticenter.server.persist.models.DialogHeadDM _dialogueHeadDM)
  {
    DialogHeadDAO dialogHeadDAO = new DialogHeadDAOImpl();
    DialogHeadDM localDialogHeadDM = new DialogHeadDM();
    localDialogHeadDM.serverId = _dialogueHeadDM.id;
    localDialogHeadDM.imageUrl = _dialogueHeadDM.imageUrl;
    localDialogHeadDM.name = _dialogueHeadDM.name;
    dialogHeadDAO.create(localDialogHeadDM);
    return localDialogHeadDM;
  }

  /**
   * Files are named after the sound's name. A null download writes nothing, and the write result
   * is not checked.
   */
  private void saveSoundToFile(byte[] _sound, String _relativePath, Filesystem.Directory _directory)
  {
    if(_sound != null)
    {
      File fileHandle = Filesystem.getFileHandle(_relativePath, _directory);
      Filesystem.writeToFile(fileHandle, _sound);
    }
  }

  /**
   * A database record is created only when the file write succeeds. It returns null when the
   * download was null or the write failed.
   */
  private ImageDM saveImageToFile(byte[] _image, String _imageUrl, int _imageType, String _relativePath, Filesystem.Directory _directory)
  {
    if(_image != null)
    {
      File fileHandle = Filesystem.getFileHandle(_relativePath, _directory);
      // The record is created after the file exists, so getPersistedImage finds only images that
      // have a file.
      if(Filesystem.writeToFile(fileHandle, _image))
      {
        // persist to db
        ImageDM dm = new ImageDM();
        dm.imagePath = _relativePath;
        dm.imageSize = _image.length;
        dm.imageUrl = _imageUrl;
        dm.imageType = _imageType;

        new ImageDAOImpl().create(dm);
        return dm;
      }
    }
    return null;
  }

  /**
   * Dialogue heads and panels get size parameters. With no '?' in the url, the
   * leading '&' becomes '?', so "a.jpg" turns into "a.jpg?sw=…&sl=…". A url that already has a
   * query just gets the parameters appended.
   */
  private byte[] fetchImage(String _imageUrl, int _imageType)
  {
    String imageDimensionParams = "";
    if(_imageType == ImageDM.IMAGE_TYPE_HEAD) // set specific dimensions for the dialogue head images
    {
      imageDimensionParams = imageDimensionParamsDH;
    }
    else if(_imageType == ImageDM.IMAGE_TYPE_PANEL) // set specific dimensions for the panel images
    {
      imageDimensionParams = imageDimensionParamsPanel;
    }

    String urlSuffix = (_imageUrl.indexOf("?") == -1) ? ("?" + imageDimensionParams.substring(1)) : imageDimensionParams;
    return NRequest.fetchImage(_imageUrl + urlSuffix, 0); // may return null
  }

  public ComicDM getComicDM()
  {
    return mComicDM;
  }

  public ComicIssueDM getComicIssueDM()
  {
    return mComicIssueDM;
  }

  /**
   * This pause is separate from the one that update() sets, and resumeAutoReader clears only this
   * one.
   */
  public void pauseAutoReader()
  {
    if(mAutoReader != null)
    {
      mAutoReader.pauseIndefinitely();
    }
  }

  public void resumeAutoReader()
  {
    if(mAutoReader != null)
    {
      mAutoReader.cancelPauseIndefinitely();
    }
  }

  /**
   * Requests mPageCount pages of the issue from a server start index. For each page it stores the
   * page, fetches its lines without queuing images, and then appends it to mComicIssuePages.
   */
  private class FetchAdditionalPagesAndTheirDetailsTask extends HandlerThread
  {

    boolean mShutDown = false;
    int mServerStartIndex;
    int mPageCount;

    public FetchAdditionalPagesAndTheirDetailsTask(int _serverStartIndex, int _pageCount)
    {
      super("FetchAdditionalPagesAndTheirDetailsTask", Process.THREAD_PRIORITY_BACKGROUND);
      this.setDaemon(true);
      mServerStartIndex = _serverStartIndex;
      mPageCount = _pageCount;
    }

    public void shutDown()
    {
      mShutDown = true;
    }

    @Override
    public void run()
    {
      // Already set by fetchAdditionalPages; setting it again here keeps it true for the whole
      // run.
      mFetchingAdditionalPages = true;
      Logger.logToConsole("Fetching " + mPageCount + " additional pages (and their details) from pageIdx " + mServerStartIndex);
      NRequest.HandleRequestRet handleRequestRet = fetchPagesFromServer(mComicIssueDM.serverId, mServerStartIndex, mPageCount);

      if(mShutDown)
      {
        Logger.logToConsole("FetchAdditionalPagesAndTheirDetailsTask stopped");
        return;
      }

      if(handleRequestRet != null)
      {
        List<ServerDM> pagesRead = handleRequestRet.readRecords;
        for(int i=0; i<pagesRead.size(); i++)
        {
          com.welvador.leticenter.server.persist.models.ComicPageDM comicPageDM = (com.welvador.leticenter.server.persist.models.ComicPageDM) pagesRead.get(i);
          ComicPageDM localComicPageDM = persistPageToDB(comicPageDM);
          // Fetched before the append, so a reader moving onto the page finds its lines stored.
          // Meanwhile the page is in the busy list, so loaders wait for it.
          fetchPageDialoguesAndTheirDetailsFromServer(localComicPageDM, false);
          // If the fetch failed, the page is appended with no lines, and fetchComicPageDetails
          // fetches them when the page is reached.
          mComicIssuePages.add(localComicPageDM);

          if(mShutDown)
          {
            Logger.logToConsole("FetchAdditionalPagesAndTheirDetailsTask stopped");
            return;
          }
        }

      }
      // Cleared only on this path; a null response also reaches it, so a later call may try again.
      mFetchingAdditionalPages = false;
    }
  }

  /**
   * The relative path and directory are not part of equality, so two requests for the same url and
   * type count as one.
   */
  public class FetchImageWork
  {
    String mImageUrl;
    int mImageType;
    String mRelativePath;
    Filesystem.Directory mDir;

    public FetchImageWork(String _imageUrl, int _imageType, Filesystem.Directory _dir, String _relativePath)
    {
      mImageUrl = _imageUrl;
      mImageType = _imageType;
      mRelativePath = _relativePath;
      mDir = _dir;
    }

    @Override
    public int hashCode()
    {
      // Combines url and type, in line with equals: hash = 97 * (97 * 3 + urlHash) + type.
      int hash = 3;
      hash = 97 * hash + ((this.mImageUrl != null) ? this.mImageUrl.hashCode() : 0);
      hash = 97 * hash + this.mImageType;
      return hash;
    }

    @Override
    public boolean equals(Object _obj)
    {
      boolean isEqual = false;
      if(_obj instanceof FetchImageWork)
      {
        FetchImageWork other = (FetchImageWork) _obj;
        if(this.mImageUrl.equals(other.mImageUrl) && this.mImageType == other.mImageType)
        {
          isEqual = true;
        }
      }
      return isEqual;
    }
  }

  /**
   * Each worker takes the front item, skips it if the image is already stored, and otherwise
   * downloads and saves it.
   */
  private class FetchImageTask extends HandlerThread
  {
    boolean mIsShutDown = false;
    FetchImageWork mFetchImageWork = null;
    public FetchImageTask()
    {
      super("FetchImageTask", Process.THREAD_PRIORITY_BACKGROUND);
      this.setDaemon(true);
    }

    public void shutDown()
    {
      mIsShutDown = true;
    }

    @Override
    public void run()
    {
      while(!mIsShutDown)
      {
        synchronized (mImagesToFetchQueue)
        {
          if( !mImagesToFetchQueue.isEmpty() )
          {
            // take the first queued work
            mFetchImageWork = mImagesToFetchQueue.get(0);
            // remove the elem instantly
            mImagesToFetchQueue.remove(mFetchImageWork);
            Logger.logToConsole("FetchImageTask: Fetching image with image url " + mFetchImageWork.mImageUrl + " ...");
          }
          else
          {
            mFetchImageWork = null;
          }
        }


        // Each branch ends in continue, so the 2 s sleep happens only after finding the queue
        // empty.
        if(mFetchImageWork != null)
        {
          ImageDM imageDM = getPersistedImage(mFetchImageWork.mImageUrl);
          if(imageDM == null)
          {
            byte[] image;
            image = fetchImage(mFetchImageWork.mImageUrl, mFetchImageWork.mImageType);
            imageDM = saveImageToFile(image, mFetchImageWork.mImageUrl, mFetchImageWork.mImageType, mFetchImageWork.mRelativePath, mFetchImageWork.mDir);
            if(imageDM == null)
            {
              Logger.logToConsole("FetchImageTask: Image with image url " + mFetchImageWork.mImageUrl + " wasn't persisted locally. Error saving to file or image wasn't fetched successfully.");
              continue;
            }
            else
            {
              Logger.logToConsole("FetchImageTask: Image with image url " + mFetchImageWork.mImageUrl + " was successfully fetched and persisted locally.");
              continue;
            }
          }
          else
          {
            Logger.logToConsole("FetchImageTask: Image with image url " + mFetchImageWork.mImageUrl + " exists locally. Fetch aborted!");
            continue;
          }
        }

        // Idle polling interval when no work is queued.
        try
        {
          // sleep 2s
          sleep(2000);
        }
        catch (InterruptedException ex)
        {
          ErrorHandler.handleError(TAG, 674, ex);
        }

      }// end while

      Logger.logToConsole("FetchImageTask stopped");
      // Each worker that stops clears the shared queue, which also drops work meant for the other
      // workers.
      synchronized(mImagesToFetchQueue)
      {
        mImagesToFetchQueue.clear();
      }

    }
  }

  /**
   * On each tick in AUTO mode while not paused, a line at 0 seconds clears the text and waits for
   * the panel animation on GL2, then moves forward. The countdown then drops by one. A line with
   * duration 3 is set to 3 and drops to 2 in the tick that shows it; after the redraw, two ticks
   * bring it to 0, and the next tick moves on.
   */
  public class AutoReader extends TimerTask {
    /**
     * Set by UpdateRenderer.update and cleared by updateRenderer after drawing, so no move happens
     * while a redraw is pending.
     */
    boolean mIsPaused = false;
    /**
     * Set and cleared by pauseAutoReader and resumeAutoReader; either flag blocks the tick.
     */
    boolean mIsPausedIndefinitely = false;

    public boolean isPausedIndefinitely()
    {
      return mIsPausedIndefinitely;
    }

    public void pauseIndefinitely()
    {
      mIsPausedIndefinitely = true;
    }

    public void cancelPauseIndefinitely()
    {
      mIsPausedIndefinitely = false;
    }

    public boolean isPaused()
    {
      return mIsPaused;
    }
    public void pause()
    {
      mIsPaused = true;
    }

    public void proceed()
    {
      mIsPaused = false;
    }

    @Override
    public void run()
    {
      if(mReaderMode ==  ReaderMode.AUTO  && !(mIsPaused || mIsPausedIndefinitely))
      {
        if(mFlipDirection  != Direction.FORWARD)
        {
          mFlipDirection = Direction.FORWARD;
        }
        // A duration of 0 in the database moves on at the next tick.
        if(mDuration == 0)
        {
          updateText("");
          if(mReader.isGL2Supported())
          {
            mReader.animateToNextPanel();
            // Polls every 10 ms on the timer thread, so later ticks are delayed until the
            // animation completes.
            while(!mReader.isPanelAnimationComplete())
            {
              try
              {
                Thread.sleep(10);
              }
              catch (InterruptedException e)
              {
                e.printStackTrace();
              }
            }
          }
          resolveDialogLine(mFlipDirection);
        }

        // Keeps the countdown at 0 or above.
        if(mDuration - 1 >= 0)
        {
          mDuration--;
        }
        else if(mDuration - 1 < 0)
        {
          mDuration = 0;
        }
      }

    }
  }

  /**
   * Calls toRun in a loop, sleeping period ms after each run ends. A long run, such as a
   * synchronous page load, pushes the next tick back.
   */
  private class TimerHandler extends HandlerThread {
    private Runnable toRun = null;
    private long delay = 0;
    private long period = 0;

    public TimerHandler(Runnable _toRun, long _delay, long _period)
    {
      super("TimerHandler", Process.THREAD_PRIORITY_BACKGROUND);
      this.setDaemon(true);
      toRun = _toRun;
      delay = _delay;
      period = _period;
    }

    @Override
    public void run()
    {

      // delay
      try
      {
        sleep(delay);
      }
      catch (InterruptedException e)
      {
        ErrorHandler.handleError(TAG, 124, e);
        // sleep clears the interrupt that stop() sends; setting it again ends the loop.
        interrupt();
      }

      // The interrupt flag is the only exit, and stop() sets it.
      while(!this.isInterrupted())
      {

        toRun.run();

        // sleep for some period of time
        try
        {
          sleep(period);
        }
        catch (InterruptedException e)
        {
          ErrorHandler.handleError(TAG, 130, e);
          // sleep clears the interrupt that stop() sends; setting it again ends the loop.
          interrupt();
        }
      }

    }
  }

  /**
   * Polls a flag every 20 ms. Several update() calls before one poll produce a single redraw.
   */
  private class UpdateRenderer extends HandlerThread{

    private boolean mUpdate = false;
    private boolean mShutDown = false;

    public UpdateRenderer()
    {
      super("UpdateRenderer", Process.THREAD_PRIORITY_BACKGROUND);
      this.setDaemon(true);
    }

    @Override
    public void run()
    {
      while(!mShutDown)
      {
        if(mUpdate)
        {
          // Cleared before drawing, so an update() during the draw leads to another redraw
          // afterwards.
          mUpdate = false;
          updateRenderer();
        }

        try
        {
          sleep(20);
        }
        catch (InterruptedException ex)
        {
          ErrorHandler.handleError(TAG, 563, ex);
        }
      }
      Logger.logToConsole("UpdateRenderer stopped");
    }

    public void update()
    {
      mUpdate = true;
      // Pausing here keeps the auto reader from moving again while the redraw is pending.
      mAutoReader.pause();
    }

    public void shutDown()
    {
      mShutDown = true;
    }
  }


  /**
   * Turns one server line into an unsaved local line. It finds or fetches and stores the line's
   * head and panel, optionally queues their images, and sets isDone on every exit; aborted marks a
   * stop or a failed request.
   */
  private class DialogLineLoading extends HandlerThread
  {
    public boolean isDone = false;
    public boolean aborted = false;
    public List<ModelDM> dialogLinesToPersist = new ArrayList<ModelDM>();
    private com.welvador.leticenter.server.persist.models.DialogLineDM dialogueLine = null;
    private boolean assignFetchImageTask = false;
    private ComicPageDM localComicPageDM = null;

    public DialogLineLoading(com.welvador.leticenter.server.persist.models.DialogLineDM _dialogueLine, boolean assignFetchImage, ComicPageDM localComicPageDM)
    {
      super("DialogLineLoading", Process.THREAD_PRIORITY_BACKGROUND);
      this.setDaemon(true);
      this.dialogueLine = _dialogueLine;
      this.assignFetchImageTask = assignFetchImage;
      this.localComicPageDM = localComicPageDM;
    }

    @Override
    public void run()
    {
      // read head from local db
      DialogHeadDM localDialogueHeadDM;
      DialogHeadDAO dialogHeadDAO = new DialogHeadDAOImpl();

      // Looked up by server id, so a head shared by many lines or pages is fetched and stored
      // once.
      List<ModelDM> localDMList = dialogHeadDAO.readField("serverId", dialogueLine.dialogHeadID);
      if(localDMList.isEmpty())
      {
        NRequest.HandleRequestRet handleRequestRet =  fetchDialogueHeadFromServer(dialogueLine.dialogHeadID); // may return null
        if(mStopped)
        {
          this.aborted = true;
          this.isDone = true;
          return;
        }
        else if(handleRequestRet == null)
        {
          this.aborted = true;
          this.isDone = true;
          return;
        }
        com.welvador.leticenter.server.persist.models.DialogHeadDM dialogueHead = (com.welvador.leticenter.server.persist.models.DialogHeadDM) handleRequestRet.readRecords.get(0);
        localDialogueHeadDM = persistDialogueHeadToDB(dialogueHead);// persist to local db
      }
      else
      {
        localDialogueHeadDM = (DialogHeadDM) localDMList.get(0);
      }

      // Requested only for the current and next pages; FetchAdditionalPagesAndTheirDetailsTask
      // passes false.
      if(assignFetchImageTask)
      {
        assignFetchImageTask(localDialogueHeadDM.imageUrl, ImageDM.IMAGE_TYPE_HEAD, localDialogueHeadDM.name + "-" + localDialogueHeadDM.id + ".jpg", Filesystem.Directory.COMIC_DIALOG_HEAD_DIR);
      }

      ComicPanelDAO comicPanelDAO = new ComicPanelDAOImpl();
      ComicPanelDM localComicPanelDM;
      localDMList = comicPanelDAO.readField("serverId", dialogueLine.comicPanelID);
      if(localDMList.isEmpty())
      {
        NRequest.HandleRequestRet handleRequestRet =  fetchDialoguePanelFromServer(dialogueLine.comicPanelID); // may return null
        if(mStopped)
        {
          this.aborted = true;
          this.isDone = true;
          return;
        }
        else if(handleRequestRet == null)
        {
          this.aborted = true;
          this.isDone = true;
          return;
        }
        com.welvador.leticenter.server.persist.models.ComicPanelDM dialoguePanel = (com.welvador.leticenter.server.persist.models.ComicPanelDM) handleRequestRet.readRecords.get(0);
        // A newly fetched panel is stored under the page being loaded.
        localComicPanelDM = persistPanelToDB(dialoguePanel, this.localComicPageDM.id);// persist to local db
      }
      else
      {
        localComicPanelDM = (ComicPanelDM) localDMList.get(0);
      }

      if(assignFetchImageTask)
      {
        assignFetchImageTask(localComicPanelDM.imageUrl, ImageDM.IMAGE_TYPE_PANEL, localComicPanelDM.comicPageId + "-" + localComicPanelDM.id + ".jpg", Filesystem.Directory.COMIC_PANELS_DIR);
      }

      // The line is only built here; fetchPageDialoguesAndTheirDetailsFromServer stores all of a
      // page's lines together.
      DialogLineDM dialogLineDM = getNonPersistedDialogueDM(this.dialogueLine, this.localComicPageDM.id, localComicPanelDM.id, localDialogueHeadDM.id);
      dialogLinesToPersist.add(dialogLineDM);
      this.isDone = true;
    }
  }

  /**
   * Fetches the comic's sound list, stores each sound's record and file, starts the issue's
   * background sound when it is in the list, and then starts page loading.
   */
  private class DownloadComicSoundsTask extends HandlerThread
  {

    public DownloadComicSoundsTask()
    {
      super("DownloadComicSoundsTask", Process.THREAD_PRIORITY_BACKGROUND);
    }

    @Override
    public void run()
    {
      // Uses the comic's server id, the same value fetchComicIssueDetails looks sounds up by.
      NRequest.HandleRequestRet handleRequestRet = fetchComicSoundsFromServer(mComicDM.serverId);
      // A failed request stores nothing, so the next open asks again; the pages load without sound.
      if(handleRequestRet == null)
      {
        initPages();
        return;
      }
      ComicSoundDMDAO comicSoundDMDAO = new ComicSoundDMDAOImpl();
      boolean hasBgSound = false;
      for(ServerDM serverDM: handleRequestRet.readRecords)
      {
        ComicSoundM comicSoundM = (ComicSoundM) serverDM;
        ComicSoundDM localComicSoundDM = new ComicSoundDM();
        localComicSoundDM.name = comicSoundM.name;
        localComicSoundDM.soundUrl = comicSoundM.soundUrl;
        localComicSoundDM.comicId = comicSoundM.comicId;
        localComicSoundDM.serverId = comicSoundM.id;
        comicSoundDMDAO.create(localComicSoundDM);
        byte[] sound = NRequest.fetchSound(comicSoundM.soundUrl, 0);
        saveSoundToFile(sound, comicSoundM.name, Filesystem.Directory.COMIC_SOUNDS_DIR);
        // Background music starts as soon as its file is saved, before the remaining sounds are
        // downloaded.
        if(comicSoundM.id == mComicIssueDM.bgSound)
        {
          initBgSound(comicSoundM.name);
          hasBgSound = true;
        }
      }
      if(!hasBgSound)
      {
        mComicIssueDM.bgSound = -1;
        new ComicIssueDAOImpl().update(mComicIssueDM);
      }
      // finish other initializations....
      initPages();
    }

  }

  /**
   * Moves or creates the comic bookmark, on the server first and then locally, in the background.
   * Only one update runs at a time: the flag is set here and cleared in onPostExecute, and
   * fetchComicPageDetails waits on it when no bookmark exists yet. Moving applies when the current
   * page is right after the bookmarked one in the same issue, or is page 1 of the next issue.
   * Creating applies without a bookmark on page 1 of the first issue, or on an unlocked page.
   */
  private void updateComicBookmark()
  {
    // Called after every move; a move made while an update is in flight does not update the
    // bookmark.
    if(mIsUpdatingComicBookmark || mStopped)
    {
      return;
    }

    final ComicPageDM currentPageDM = getCurrentComicPage();

    boolean readingNxtPushedPage = false;
    // check if reading the page right after the bookmarked one
    if( (mComicBookmarkDM!=null) && (( mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder ) && (currentPageDM.displayOrder == mComicBookmarkPageDM.displayOrder+1)
      || (( mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder+1 ) && (currentPageDM.displayOrder == 1)) ) )
    {
      // With a bookmark at issue 2, page 5, reading issue 2 page 6 or issue 3 page 1 moves it.
      readingNxtPushedPage = true;
    }

    boolean readingComicFirstTime = false;
    // without a bookmark, reading the first page of the first issue or an unlocked page creates one
    if((mComicBookmarkDM == null) && (mIsFirstComicIssue && (currentPageDM.displayOrder == 1)  || (currentPageDM.locked == ComicPageDM.LOCKED_OFF)))
    {
      readingComicFirstTime = true;
    }

    if(readingNxtPushedPage || readingComicFirstTime)
    {
      // Set before the task starts and cleared in onPostExecute on the UI thread.
      // fetchComicPageDetails waits on it when no bookmark exists.
      mIsUpdatingComicBookmark = true;
      final boolean movingBookmark = readingNxtPushedPage;
      final boolean creatingBookmark = readingComicFirstTime;

      // update the comic bookmark in 2 ways:
      // a. move an existing bookmark to the current page on the server and locally
      // b. create a new bookmark on the server and locally
      new AsyncTask<Void, Void, Void>()
      {
        @Override
        protected Void doInBackground(Void... params)
        {
          // When moving applies, the create branch is not taken in the same run.
          if(movingBookmark)
          {
            NRead nReq = new NRead(mComicBookmarkDM.serverId, PersistConstants.COMICBOOKMARKM_TYPE);
            NRequest.HandleRequestRet handleRequestRet = nReq.handleRequest();
            if(handleRequestRet != null && (!handleRequestRet.readRecords.isEmpty()))
            {
              List<ServerDM> serverBookmarkList= handleRequestRet.readRecords;
              com.welvador.leticenter.server.persist.models.ComicBookmarkDM serverComicBookmarkDM = (com.welvador.leticenter.server.persist.models.ComicBookmarkDM) serverBookmarkList.get(0);
              serverComicBookmarkDM.comicIssueId = mComicIssueDM.serverId;
              serverComicBookmarkDM.comicPageId = currentPageDM.serverId;
              // Reset so that the page after the new position needs to be pushed again before it
              // can be read.
              serverComicBookmarkDM.nxtPagePushed = 0;
              NRequest updateRequest = new NUpdate(serverComicBookmarkDM);
              if(updateRequest.handleRequest() != null)
              {
                mComicBookmarkDM.comicIssueId = mComicIssueDM.id;
                mComicBookmarkDM.comicPageId = currentPageDM.id;
                mComicBookmarkDM.nxtPagePushed = 0;
                final ComicBookmarkDAO comicBookmarkDAO = new ComicBookmarkDAOImpl();
                comicBookmarkDAO.update(mComicBookmarkDM);
                mComicBookmarkIssueDM = mComicIssueDM;
                mComicBookmarkPageDM = currentPageDM;
              }
            }
          }
          else if(creatingBookmark)
          {
            com.welvador.leticenter.server.persist.models.ComicBookmarkDM userServerComicBookmark = new com.welvador.leticenter.server.persist.models.ComicBookmarkDM();
            userServerComicBookmark.userId = DatabaseManager.getInstance(true).userDM.serverId;
            userServerComicBookmark.comicId = mComicDM.serverId;
            userServerComicBookmark.comicIssueId = mComicIssueDM.serverId;
            userServerComicBookmark.comicPageId = currentPageDM.serverId;
            NRequest nReq = new NCreate(userServerComicBookmark);
            NRequest.HandleRequestRet handleRequestRet = nReq.handleRequest();
            // A failed create leaves mComicBookmarkDM null and sets mFailedToCreateBookmark, which
            // keeps a locked current page from closing the reader.
            if(handleRequestRet != null)
            {
              mComicBookmarkDM = new ComicBookmarkDM();
              mComicBookmarkDM.serverId = handleRequestRet.recordID;
              mComicBookmarkDM.comicId = mComicDM.id;
              mComicBookmarkDM.comicIssueId = mComicIssueDM.id;
              mComicBookmarkDM.comicPageId = currentPageDM.id;
              final ComicBookmarkDAO comicBookmarkDAO = new ComicBookmarkDAOImpl();
              comicBookmarkDAO.create(mComicBookmarkDM);
              mComicBookmarkIssueDM = mComicIssueDM;
              mComicBookmarkPageDM = currentPageDM;
              mFailedToCreateBookmark = false;
            }
            else
            {
              // A later qualifying move tries to create the bookmark again.
              mFailedToCreateBookmark = true;
            }
          }
          return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
          // Runs on the UI thread after doInBackground, so a new update can start only after this
          // one has fully finished.
          mIsUpdatingComicBookmark = false;
        }
      }.execute();

    }
  }

  /**
   * Marks the given page pushed, then the page after it. The next page in this issue is looked up
   * at list index displayOrder, so page 4 finds page 5 at index 4. When there is no next page in
   * the list, it marks the first page of the issue that follows.
   */
  private void setNextPagesPushed(ComicPageDM _comicIssuePageDM, List<ModelDM> _comicPagesDMList)
  {
    ComicPageDAO pageDAO = new ComicPageDAOImpl();
    int pageNo = _comicIssuePageDM.displayOrder;
    _comicIssuePageDM.pushed = 1;
    pageDAO.update(_comicIssuePageDM);
    int nxtPageNo = pageNo+1;
    // In a 5-page list, page 5 gives 6 > 5, so the next issue's first page is used.
    if(nxtPageNo <= _comicPagesDMList.size())
    {
      // This indexing holds while list positions match displayOrder - 1.
      ComicPageDM nxtPageDM = (ComicPageDM) _comicPagesDMList.get(pageNo);
      nxtPageDM.pushed = 1;
      pageDAO.update(nxtPageDM);
    }
    else
    {
      // The current issue's displayOrder n is used as the index of the next issue in the comic's
      // issue list.
      int nxtIssueIdx = mComicIssueDM.displayOrder;
      ComicIssueDAO issueDAO = new ComicIssueDAOImpl();
      List<ModelDM> comicIssues = issueDAO.readForeignKey("comicId", mComicDM.id);
      if(nxtIssueIdx < comicIssues.size())
      {
        // set the next issue's first comicPage as pushed in the local db
        ComicIssueDM nxtIssueDM = (ComicIssueDM) comicIssues.get(nxtIssueIdx);
        // The first page in the returned list is treated as the issue's first page.
        List<ModelDM> nxtIssuePages = pageDAO.readForeignKey("comicIssueId", nxtIssueDM.id);
        if(!nxtIssuePages.isEmpty())
        {
          ComicPageDM nxtIssueFirstPageDM = (ComicPageDM) nxtIssuePages.get(0);
          nxtIssueFirstPageDM.pushed = 1;
          pageDAO.update(nxtIssueFirstPageDM);
        }
        else
        {
          // fetch from server and set as pushed
          new AsyncTask<Void, Void, Void>()
          {
            @Override
            protected Void doInBackground(Void... params)
            {
              List<String> fieldNames = new ArrayList<String>();
              List<Object> fieldVals = new ArrayList<Object>();
              fieldNames.add(com.welvador.leticenter.server.persist.models.ComicPageDM.COMIC_ISSUE_ID);
              fieldNames.add("displayOrder");
              fieldVals.add(nxtIssueDM.serverId);
              fieldVals.add(1);
              // Requests the single page with displayOrder 1 of the next issue and stores it
              // locally as pushed.
              NReadFK nReq = new NReadFK(fieldNames, fieldVals, "displayOrder", 0, 0, 1, PersistConstants.COMICPAGEDM_TYPE);
              NRequest.HandleRequestRet handleRequestRet = nReq.handleRequest();
              if(handleRequestRet != null && (!handleRequestRet.readRecords.isEmpty()))
              {
                List<ServerDM> fetchedComicPages = handleRequestRet.readRecords;
                com.welvador.leticenter.server.persist.models.ComicPageDM comicPageDM = (com.welvador.leticenter.server.persist.models.ComicPageDM) fetchedComicPages.get(0);// one page

                ComicPageDM localComicPageDM = new ComicPageDM();
                localComicPageDM.serverId = comicPageDM.id;
                localComicPageDM.comicIssueId = nxtIssueDM.id;
                localComicPageDM.coverImageUrl = comicPageDM.coverImageUrl;
                localComicPageDM.panelCount = comicPageDM.panelCount;
                localComicPageDM.dialogueCount = comicPageDM.dialogueCount;
                localComicPageDM.displayOrder = comicPageDM.displayOrder;
                localComicPageDM.locked = comicPageDM.locked;
                localComicPageDM.pushed = 1;
                pageDAO.create(localComicPageDM);
              }
              return null;
            }
          }.execute();
        }
      }

    }
  }

  /**
   * NO_DIRECTION leaves the line index unchanged in resolveDialogLine, so a line set beforehand is
   * shown as is.
   */
  public enum Direction{
    FORWARD,
    BACKWARD,
    NO_DIRECTION
  }

  /**
   * toString returns the display name, so MANUAL prints as "SWIPE" in logs and button labels.
   */
  public enum ReaderMode{
    AUTO("AUTO"),
    MANUAL("SWIPE");
    String name;

    private ReaderMode(String name)
    {
      this.name = name;
    }

    @Override
    public String toString()
    {
      return this.name;
    }
  }
}
