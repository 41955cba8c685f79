// Stand-in for the Flurry analytics agent: it logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    /**
     * The key is ignored and nothing reaches Flurry, unlike the SDK.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i("FlurryAgent", "start session");
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "end session");
    }
}
