package com.lorsatec.sdk.general;

/**
 * Maps device values to and from the entries of a numeric string array resource, e.g. values
 * {"0","7","30"}: value 7 is index 1, and index 2 gives "30".
 */
public class DataTransformation {

    /**
     * Index of the entry equal to value; 0 when no entry matches.
     */
    public static int getIndexFromResource(String[] data, int value) {
        for (int i = 0; i < data.length; i++) {
            if (data[i].trim().equals(String.valueOf(value))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Entry at index + offset; the entry at defaultIndex when that is outside the array.
     */
    public static String getResourceDataFromIndex(String[] data, int index, int offset, int defaultIndex) {
        int i = index + offset;
        if (i < 0 || i >= data.length) {
            i = defaultIndex;
        }
        return data[i];
    }
}
