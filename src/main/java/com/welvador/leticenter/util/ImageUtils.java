package com.welvador.leticenter.util;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	private static final String LOG_TAG = "ImageUtils";
	
	/**
	 * Reads to end of stream, closes it and returns every byte read; an empty stream gives an
	 * empty array, a read failure gives null.
	 */
	public static byte[] getBytesFromStream(InputStream inStream) {
		
		try {
			byte[] tempBuff = new byte[]{};
			byte[] buff = new byte[5*1024];
			int len = 0;
			// Each pass grows the result by exactly len bytes; the loop stops once read returns
			// -1.
			while((len = inStream.read(buff)) > 0) {
				byte[] buffTemp = new byte[tempBuff.length + len];
				System.arraycopy(tempBuff, 0, buffTemp, 0, tempBuff.length);
				System.arraycopy(buff, 0, buffTemp, tempBuff.length, len);
				tempBuff = buffTemp;
			}		
			inStream.close();
		
			return tempBuff;	
			
		} catch(IOException ex) {
			ErrorHandler.handleError(LOG_TAG, 1, ex.toString());
			try {
				inStream.close();
			} catch(IOException closeEx) {
			}
			return null;
		}
		
	}
	
}
