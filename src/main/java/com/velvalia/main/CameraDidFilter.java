package com.velvalia.main;

import android.content.Context;

import com.smartwares.smartwaresview.gcm.R;

public class CameraDidFilter {

	private Context context;
	
	public CameraDidFilter() {
		this.context = MainApplication.getInstance();
	}
	
	/**
	 * A DID is allowed when its prefix appears in the sample list, or when its characters 2 to 4
	 * pass the package-specific black or white list.
	 */
	public boolean isAllowedDid(String cameraDid) {
		if (!isWellFormedDid(cameraDid)) {
			return false;
		}
		
		for (String sampleNumber : context.getResources().getStringArray(R.array.camera_did_sample_list)) {
			// Compares the two characters at index 2 to 3 of the raw string, and below the first
			// four, against each sample entry.
			if (cameraDid.subSequence(2, 4).equals(sampleNumber)) {
				return true;
			} else if (cameraDid.subSequence(0, 4).equals(sampleNumber)) {
				return true;
			}
		}
		
		// For this package a DID whose prefix matches any black-list entry is rejected, and any
		// other DID is allowed.
		if (context.getPackageName().equals("com.velvalia.app02hd")) {
			for (String blackNumber : context.getResources().getStringArray(R.array.camera_did_black_list)) {
				if (cameraDid.substring(2, 4).equals(blackNumber)) {
					return false;
				}
			}
			return true;
		} else {
			for (String whiteNumber : context.getResources().getStringArray(R.array.camera_did_white_list)) {
				if (cameraDid.substring(2, 4).equals(whiteNumber)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean isWellFormedDid(String cameraDid) {
		if (cameraDid == null) {
			return false;
		}
		
		// Shorter strings cannot hold the 4+6+5 groups checked below.
		if (cameraDid.length() < 15) {
			return false;
		}
		
		// Checks the formatted form, so "abcd123456efghi" becomes "ABCD-123456-EFGHI" and passes
		// with groups of 4, 6 and 5.
		String formatedCameraDid = formatDid(cameraDid.getBytes());
		String[] dids = formatedCameraDid.split("-");
		if (dids == null) {
			return false;
		}
		
		if (dids.length != 3) {
			return false;
		}
		
		if (dids[0].length() != 4) {
			return false;
		}
		
		if (dids[1].length() != 6) {
			return false;
		}
		
		if (dids[2].length() != 5) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Upper-cases the letters and puts a '-' between letter and digit groups;
	 * '-' in the input is skipped, a 0 byte or any other character ends it.
	 *
	 * @param buf
	 *            buffer to be formated
	 * @return the formatted string
	 */
	public String formatDid(byte[] buf) {
		String ret = "";
		boolean isError = false;
		boolean isCapital = true;

		if (buf == null) {
			return ret;
		}

		StringBuffer dat = new StringBuffer("");

		for (int i = 0; i < buf.length; i++) {
			isError = false;
			if (buf[i] == 0) {
				break;
			}
			// '0'-'9' IDs
			if ((buf[i] >= 0x30) && (buf[i] <= 0x39)) {
				if (isCapital) {
					// A leading '-' is added if the buffer starts with a digit, since isCapital
					// starts true; split then gives an empty first group.
					dat.append('-');
					isCapital = false;
				}
				dat.append((char) buf[i]);
			} else if ((buf[i] >= 0x61) && (buf[i] <= 0x7A)) { // lower case
				if (isCapital == false) {
					dat.append('-');
					isCapital = true;
				}
				// Subtracts 0x20 to turn an ASCII lower-case letter into upper case.
				dat.append((char) (buf[i] - (0x61 - 0x41)));
			} else if ((buf[i] >= 0x41) && (buf[i] <= 0x5A)) { // capital
				if (isCapital == false) {
					dat.append('-');
					isCapital = true;
				}
				dat.append((char) buf[i]);
			} else if (buf[i] != 0x2D) {
				isError = true;
			}
			if (isError == true) {
				break;
			}
		}
		ret = dat.toString();
		return ret;
	}
	
}
