// Stand-in for the Facebook SDK 3.x SessionState: the states the stand-in Session passes through.
package com.facebook;

public enum SessionState {
    /**
     * The SDK's enum also has states such as OPENING and CLOSED_LOGIN_FAILED, which this stub
     * lacks.
     */
    CREATED, OPENED, CLOSED
}
