package com.velvalia.main;

/**
 * This class wraps the default Log class to allow the debug function to be
 * turned on or off. While it is on, only the "hsc" and "JswTest" tags are
 * written; isSuppressed returns true for the tags that are skipped.
 */

public final class DebugLog2 {
    private static boolean debugEnabled = true;

    /**
     * Returns false for the tags that should be written, and true for tags that are skipped.
     */
    private static boolean isSuppressed(String tag) {
    	if (debugEnabled == false) {
    		return true;
    	}
    	else
    	{
    		if (tag.equals("hsc")) {
    			return false;
    		}
			else if (tag.equals("JswTest")) {
				return false;
			}
			else {
				return true;
    		}
    	}
	}
    
    public static int debug(String tag, String msg) {
    	if(isSuppressed(tag) == true ) {
    		// Skipped messages return 0, as if nothing was written.
    		return 0;
    	}
    	else {
    		return android.util.Log.d(tag, msg);
    	}
    }
}
