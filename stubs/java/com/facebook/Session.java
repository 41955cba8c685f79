// Stand-in for the Facebook SDK 3.x Session (a sign-in service that cannot be had here): the session
// opens at once, with no login screen, and stays open.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (activeSession == null) {
            activeSession = new Session();
        }
        activeSession.state = SessionState.OPENED;
        if (callback != null) {
            callback.call(activeSession, activeSession.state, null);
        }
        return activeSession;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    /**
     * Ignores the result, unlike the SDK's Session, which uses it to finish a login.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return isOpened();
    }
}
