/*
 * Hosts the app's main screen: a tab host whose Comics tab runs MainActivity and whose Games tab
 * runs GameActivity, plus a region button, a help button and three dialogs. onCreate loads three
 * typefaces into fields that each dialog later reads, so dialogs are styled only after onCreate
 * has run. The region label and the region dialog both read the user's regionID from
 * DatabaseManager's userDM, with 0 meaning all regions. Confirming a new region saves the user,
 * relabels the button and asks MainActivity to reload its records. An incoming intent URI is
 * passed as a "URL" extra to one of two reader activities.
 */
package com.welvador.leticenter.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NReadFK;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.network.requests.NRequest.HandleRequestRet;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.RegionDMDAO;
import com.welvador.leticenter.persist.dao.impl.RegionDMDAOImpl;
import com.welvador.leticenter.persist.dao.impl.UserDAOImpl;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.RegionDM;
import com.welvador.leticenter.persist.models.UserDM;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.RegionM;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.util.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends TabActivity {
  public static final String  TAG             = "DashboardActivity";
  /**
   * Each of these strings serves both as the tab spec tag and as the visible tab label.
   */
  private static final String TAB_COMICS      = "Comics";
  private static final String TAB_GAMES       = "Games";

  /**
   * These are loaded once in onCreate and reused by every dialog; they stay null until then.
   */
  private Typeface            titleFont       = null;
  private Typeface            descFont        = null;
  private Typeface            btFont          = null;

  /**
   * Sets the region button's label from the user's stored region. A regionID above 0 is looked up
   * by serverId in the local region table and that region's name is shown. An id of 0, a negative
   * id or an id with no local row keeps the default "All Regions". The text between the
   * parentheses is underlined: for "All Regions (change)" the span runs from index 13 up to 19,
   * covering "change".
   */
  private void setRegionInfo() {
    // The manager is initialized before its userDM field is read below.
    DatabaseManager.getInstance(true).init();
    String regionInfo = "All Regions (change)";

    UserDM userDM = DatabaseManager.getInstance(true).userDM;
    if (userDM.regionID > 0) {
      // readField can return several rows with this serverId; only the first one's name is used.
      List<ModelDM> regions = new RegionDMDAOImpl().readField("serverId", userDM.regionID);
      if (!regions.isEmpty()) {
        regionInfo = ((RegionDM) regions.get(0)).name + " (change)";
      }
    }

    Button changeRegionBt = (Button) findViewById(R.id.changeRegionBt);
    SpannableString wordtoSpan = new SpannableString(regionInfo);
    wordtoSpan.setSpan(new UnderlineSpan(), regionInfo.indexOf("(") + 1, regionInfo.indexOf(")"),
      android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    changeRegionBt.setText(wordtoSpan);
  }

  /**
   * Builds the screen, wires the buttons and tabs, and only then handles any deep link, so the
   * dashboard already exists beneath the activity the link starts.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dashboard);

    // Create fonts
    titleFont = Typeface.createFromAsset(getAssets(), "Signoria Bold.ttf");
    descFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(),
      "ClearSans-Regular.ttf");
    btFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(),
      "ClearSans-Bold.ttf");

    TextView title = (TextView) findViewById(R.id.titleText);
    title.setTypeface(titleFont);

    Button changeRegionBt = (Button) findViewById(R.id.changeRegionBt);
    // The button is labelled here so it shows the stored region before any click.
    setRegionInfo();

    changeRegionBt.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The press is logged to analytics before the dialog opens.
        GoogleAnalyticsHelper.handleEvent(DashboardActivity.this, "dashboard", "button_press",
          "change_region_button");

        showSelectRegionDialog();
      }
    });

    ImageView helpButton = (ImageView) findViewById(R.id.helpButton);
    helpButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showHelpDialog();

        GoogleAnalyticsHelper.handleEvent(DashboardActivity.this, "dashboard", "button_press",
          "help");
      }
    });

    // The Comics tab is added first, so it is the tab showing when the dashboard opens.
    TabHost tabHost = getTabHost();

    // Tab for Comics
    Intent intent = new Intent().setClass(this, MainActivity.class);
    View tabview = createTabView(tabHost.getContext(), TAB_COMICS);
    TabSpec spec = tabHost.newTabSpec(TAB_COMICS).setIndicator(tabview).setContent(intent);
    tabHost.addTab(spec);

    // Tab for Games
    intent = new Intent().setClass(this, GameActivity.class);
    tabview = createTabView(tabHost.getContext(), TAB_GAMES);
    spec = tabHost.newTabSpec(TAB_GAMES).setIndicator(tabview).setContent(intent);
    tabHost.addTab(spec);

    // get calling intent
    Uri targetUri = getIntent().getData();

    // This runs only when the activity was started with a data URI. A link whose text contains
    // "latestIssueId" anywhere goes to ComicPagesActivity; any other link goes to ReaderActivity.
    // Both receive the full URI string as the "URL" extra.
    if (targetUri != null) {
      Log.i(TAG, "Incoming deep link: " + targetUri);

      String link = targetUri.toString();
      Log.i(TAG, "Matched URL: " + link);

      if (link.contains("latestIssueId")) {

        Intent pagesIntent = new Intent(this, ComicPagesActivity.class);
        pagesIntent.putExtra("URL", link);
        startActivity(pagesIntent);
      } else {
        Intent readerIntent = new Intent(this, ReaderActivity.class);
        readerIntent.putExtra("URL", link);
        startActivity(readerIntent);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reports an app activation to AppEventsLogger, with the app_id string resource, each time the
    // dashboard returns to the foreground.
    AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.app_id));
  }

  /**
   * Inflates tabs_bg with no parent and writes the label into its tabsText view; the returned view
   * becomes the tab indicator.
   */
  private static View createTabView(final Context context, final String text) {
    View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
    TextView tv = (TextView) view.findViewById(R.id.tabsText);
    tv.setText(text);
    return view;
  }

  // ==========================================
  // Dialogs
  // ==========================================

  public void showHelpDialog() {
    // create dialog
    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);
    // Inflates help_dialog and styles it with the fonts from onCreate. OK only closes the dialog,
    // while the feedback button closes it and opens the feedback dialog.
    View view = inflater.inflate(R.layout.help_dialog, null, false);

    TextView titleTV = (TextView) view.findViewById(R.id.title);
    titleTV.setText("HELP");
    titleTV.setTypeface(titleFont);

    TextView msgTV = (TextView) view.findViewById(R.id.message);
    msgTV.setText(getResources().getString(R.string.main_help));
    msgTV.setTypeface(descFont);

    Button okButton = (Button) view.findViewById(R.id.okButton);
    okButton.setTypeface(btFont);

    Button feedBackButton = (Button) view.findViewById(R.id.feedBackButton);
    feedBackButton.setTypeface(btFont);

    // getDialogInstance applies the dialog's width and height when the dialog is created.
    final Dialog dialog = getDialogInstance();

    okButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    feedBackButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();

        GoogleAnalyticsHelper.handleEvent(DashboardActivity.this, "help_dialog", "button_press",
          "feedback_button");

        showFeedBackDialog();
      }
    });

    dialog.setContentView(view);
    dialog.show();
  }

  /**
   * Shows a text box. Send closes the dialog and, when the trimmed text is not empty, posts it
   * through FeedbackAsyncTask; whitespace-only input is dropped without notice. Close discards the
   * text.
   */
  public void showFeedBackDialog() {
    // create dialog
    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.feedback_dialog, null, false);

    TextView titleTV = (TextView) view.findViewById(R.id.title);
    titleTV.setTypeface(titleFont);

    final EditText feedBackET = (EditText) view.findViewById(R.id.feedBackET);

    Button sendButton = (Button) view.findViewById(R.id.sendButton);
    sendButton.setTypeface(btFont);

    Button closeButton = (Button) view.findViewById(R.id.closeButton);
    closeButton.setTypeface(btFont);

    final Dialog dialog = getDialogInstance();

    sendButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();

        String feedback = feedBackET.getText().toString().trim();
        if (feedback.length() > 0) {
          new FeedbackAsyncTask(feedback).execute();
        }
      }
    });

    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.setContentView(view);
    dialog.show();
  }

  /**
   * Binds the names to a single-choice list and checks the row at selection. In both of this
   * class's callers, row 0 is the "All Regions" entry.
   */
  private void populateRegionsListView(ListView regionsListView, List<String> regionsList,
                                       int selection) {
    ArrayAdapter<String> adapter =
        new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
          regionsList) {
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            return v;
          }
        };
    regionsListView.setAdapter(adapter);

    regionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    regionsListView.setItemChecked(selection, true);
  }

  /**
   * Builds the region picker. The list starts with "All Regions" followed by region names, so list
   * row p holds region p - 1. If the local table already has regions they are listed at once.
   * Otherwise they are fetched from the server in the background and listed when the fetch ends.
   */
  public void showSelectRegionDialog() {
    // create dialog
    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.regions_dialog, null, false);

    TextView titleTV = (TextView) view.findViewById(R.id.title);
    titleTV.setTypeface(titleFont);

    Button okButton = (Button) view.findViewById(R.id.okButton);
    okButton.setTypeface(btFont);

    Button closeButton = (Button) view.findViewById(R.id.closeButton);
    closeButton.setTypeface(btFont);

    final ListView regionsListView = (ListView) view.findViewById(R.id.regionList);
    final ProgressBar regionsPb = (ProgressBar) view.findViewById(R.id.regionsPb);

    final List<String> regionsList = new ArrayList<String>();
    final RegionDMDAO regionDAO = new RegionDMDAOImpl();
    List<ModelDM> regions = regionDAO.readAll();
    if (!regions.isEmpty()) {
      regionsList.add("All Regions");
      UserDM userDM = DatabaseManager.getInstance(true).userDM;
      RegionDM regionDM = null;
      // The check defaults to "All Regions". A region whose serverId equals the user's regionID
      // moves it to that region's row: a match at i = 2 checks row 3. If several regions match,
      // the last one wins.
      int selection = 0;
      for (int i = 0; i < regions.size(); i++) {
        regionDM = (RegionDM) regions.get(i);
        regionsList.add(regionDM.name);

        if (regionDM.serverId == userDM.regionID) {
          selection = i + 1;
        }
      }

      populateRegionsListView(regionsListView, regionsList, selection);
    } else {
      // Runs only when no regions are stored locally; the progress bar stays visible while the
      // request runs.
      new AsyncTask<Void, Void, List<ServerDM>>() {
        @Override
        protected void onPreExecute() {
          regionsPb.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ServerDM> doInBackground(Void... params) {
          // The request asks for region records whose owner-id field equals
          // PersistConstants.OWNER_ID.
          List<String> fieldNames = new ArrayList<String>();
          fieldNames.add(RegionM.OWNER_ID);

          List<Object> fieldValues = new ArrayList<Object>();
          fieldValues.add(PersistConstants.OWNER_ID);

          NRequest nRequest =
              new NReadFK(fieldNames, fieldValues, "createdDateTimeStamp", 0, 0,
                Integer.MAX_VALUE, PersistConstants.REGIONDM_TYPE);
          HandleRequestRet handleRequestRet = nRequest.handleRequest();

          // A null result from handleRequest becomes a null list, which onPostExecute treats like
          // an empty one.
          return (handleRequestRet != null) ? handleRequestRet.readRecords : null;
        }

        @Override
        protected void onPostExecute(List<ServerDM> regions) {
          regionsPb.setVisibility(View.GONE);

          // A null or empty result leaves the list view without an adapter.
          if (regions != null && !regions.isEmpty()) {
            regionsList.add("All Regions");

            RegionM regionM = null;
            RegionDM regionDM = null;
            for (ServerDM serverDM : regions) {
              regionM = (RegionM) serverDM;

              regionDM = new RegionDM();
              regionDM.name = regionM.name;
              regionDM.serverId = regionM.id;
              // Each fetched region is stored locally with its server id, so later openings of the
              // dialog read the local table instead of the server.
              regionDAO.create(regionDM);

              regionsList.add(regionM.name);
            }

            // A freshly fetched list always checks "All Regions", whatever region the user has
            // stored.
            populateRegionsListView(regionsListView, regionsList, 0);
          }
        }
      }.execute();
    }

    // Unlike getDialogInstance, this dialog keeps its content height and fixes only its width, at
    // 90% of the display width.
    final Dialog dialog = new Dialog(this, R.style.transparent_dialog) {
      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int w = (int) (Application.getInstance().getDisplayWidth() * .9);
        int h = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(w, h);
      }
    };

    // Row 0 clears the region to id 0. Any other row is mapped back to a server id by matching its
    // text against region names read again from the local table, taking the first equal name. If
    // no name matches, the id stays as it was and nothing is saved.
    okButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();

        UserDM userDM = DatabaseManager.getInstance(true).userDM;
        int userRegionId = userDM.regionID;
        int regionId = userRegionId;
        int pos = regionsListView.getCheckedItemPosition();
        if (pos != 0) {
          List<ModelDM> regions = regionDAO.readAll();
          String selectedRegion = (String) regionsListView.getItemAtPosition(pos);
          for (ModelDM modelDM : regions) {
            if (((RegionDM) modelDM).name.equals(selectedRegion)) {
              regionId = modelDM.serverId;
              break;
            }
          }
        } else {
          regionId = 0;
        }

        // Only a real change is saved: the user row is updated, the button label is rebuilt from
        // it, and MainActivity reloads its records through its static instance.
        if (regionId != userRegionId) {
          userDM.regionID = regionId;
          new UserDAOImpl().update(userDM);

          setRegionInfo();

          MainActivity.getInstance().loadRecords(true);
        }
      }
    });

    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.setContentView(view);
    dialog.show();
  }

  /**
   * Creates a transparent-style dialog that sizes itself when created. In portrait it is 90% of
   * display width by 70% of display height: 1080 x 1920 gives 972 x 1344. In landscape the two
   * computed values are swapped, so the dialog is h wide and w tall.
   */
  private Dialog getDialogInstance() {
    return new Dialog(this, R.style.transparent_dialog) {
      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int w = (int) (Application.getInstance().getDisplayWidth() * .9);
        int h = (int) (Application.getInstance().getDisplayHeight() * .7);

        if (DashboardActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          getWindow().setLayout(w, h);
        } else {
          getWindow().setLayout(h, w);
        }
      }
    };
  }
}
