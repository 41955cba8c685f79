/*
 * Sends one piece of user feedback to the server off the main thread. doInBackground wraps the
 * text and a device description in a FeedbackDM and passes it to an NCreate request. onPostExecute
 * shows a toast only when that request returned null.
 */
package com.welvador.leticenter.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.network.requests.NCreate;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.network.requests.NRequest.HandleRequestRet;
import com.welvador.leticenter.server.persist.models.FeedbackDM;

public class FeedbackAsyncTask extends AsyncTask<Void, Void, HandleRequestRet> {

  private String mFeedback;

  public FeedbackAsyncTask(String _feedback) {
    mFeedback = _feedback;
  }

  @Override
  protected HandleRequestRet doInBackground(Void... params) {
    FeedbackDM feedbackDM = new FeedbackDM();
    feedbackDM.phoneInfo = getPhoneInfo();
    feedbackDM.text = mFeedback;

    NRequest nRequest = new NCreate(feedbackDM);
    return nRequest.handleRequest();
  }

  @Override
  protected void onPostExecute(HandleRequestRet result) {
    if (result == null) {
      Toast.makeText(Application.getInstance().getAppContext(), "Feedback wasn't sent.",
        Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Builds one string from the manufacturer, the model, the default display size as WIDTHxHEIGHT,
   * the maximum heap in bytes from Runtime.maxMemory, and the OS release, joined by ";;;". For
   * example: "Maker;;;Model;;;1080x1920;;;268435456;;;4.4". The method is static, so it can be
   * called without a task instance.
   */
  public static String getPhoneInfo() {
    String manufacturer = android.os.Build.MANUFACTURER;
    String phoneModel = android.os.Build.MODEL;

    // screen size
    WindowManager wm;
    wm = (WindowManager) Application.getInstance().getAppContext()
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    String screenSize = String.valueOf(width) + "x" + String.valueOf(height);

    // Phone's heap size
    Runtime rt = Runtime.getRuntime();
    long maxMemory = rt.maxMemory();
    String heapSize = String.valueOf(maxMemory);

    // os version
    String osVersion = android.os.Build.VERSION.RELEASE;

    String DIVIDER = ";;;";
    String phoneInfo =
        manufacturer + DIVIDER + phoneModel + DIVIDER + screenSize + DIVIDER + heapSize + DIVIDER
            + osVersion;

    return phoneInfo;
  }
}
