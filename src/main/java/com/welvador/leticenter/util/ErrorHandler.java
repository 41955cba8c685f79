/*
 * Writes messages to the debug log under a tag of the form source[line].
 */
package com.welvador.leticenter.util;

import android.util.Log;

public class ErrorHandler {

	public static void handleError(String source, int line, Throwable e){
		handleError(source, line, e.toString());
	}
	
	public static void handleError(String source, int line, String log){
		Log.d(source+"["+line+"]", log);
	}
}
