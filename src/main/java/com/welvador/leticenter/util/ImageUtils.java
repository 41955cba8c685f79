/*
 * Reads a whole stream into a byte array and closes the stream.
 */
package com.welvador.leticenter.util;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	private static final String LOG_TAG = "ImageUtils";
	
	public static byte[] getBytesFromStream(InputStream inStream) {
		
		try {
			// Starting from an empty array means an empty stream yields a zero-length result.
			byte[] result = new byte[]{};
			byte[] buff = new byte[5*1024];
			int len = 0;
			while((len = inStream.read(buff)) > 0) {
				// Each chunk of up to 5 KB is appended by copying the whole result into a new,
				// larger array.
				byte[] grown = new byte[result.length + len];
				System.arraycopy(result, 0, grown, 0, result.length);
				System.arraycopy(buff, 0, grown, result.length, len);
				result = grown;
			}		
			inStream.close();
		
			return result;	
			
		} catch(IOException ex) {
			ErrorHandler.handleError(LOG_TAG, 1, ex.toString());
			try {
				inStream.close();
			} catch(IOException closeEx) {
			}
			// On a read error the result is null.
			return null;
		}
		
	}
	
}
