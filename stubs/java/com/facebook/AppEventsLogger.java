// Stand-in for the Facebook SDK 3.x AppEventsLogger (an ad and analytics service): it logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        // Nothing reaches Facebook here, unlike the SDK, which records an app activation.
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }
}
