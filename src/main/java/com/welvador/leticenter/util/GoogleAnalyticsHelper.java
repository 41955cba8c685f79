package com.welvador.leticenter.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class GoogleAnalyticsHelper {

	/**
	 * Sends one event hit through the tracker for this context; value may be null.
	 */
	public static final void handleEvent(Context ctx, String category, String action, String label, Long value){
        EasyTracker easyTracker = EasyTracker.getInstance(ctx);

        // MapBuilder.createEvent().build() returns a Map of event fields and values
        // that are set and sent with the hit.
        easyTracker.send(MapBuilder
            .createEvent(category,     // Event category (required)
                         action,  // Event action (required)
                         label,   // Event label
                         value)            // Event value
            .build()
        );
	}
	
	/**
	 * Sends the event without a value by passing null.
	 */
	public static final void handleEvent(Context ctx, String category, String action, String label){
		handleEvent(ctx, category, action, label, null);
	}
}
