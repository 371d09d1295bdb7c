/*
 * Decodes a remove-event reply. setData reads three little-endian 32-bit ints from the buffer: a
 * result code, then the counts of removed files and removed directories, which the getters return.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_IOCTRLRemoveEventResq {
	public static final int LEN_HEAD = 16;

	int result = 1;
	int RemovedFiles = 0;
	int RemovedDirs = 0;

	private void reset() {
		result = 1;
		RemovedFiles = 0;
		RemovedDirs = 0;
	}
	
	public int getRemovedDirs() {
		return RemovedDirs;
	}
	public int getRemovedFiles() {
		return RemovedFiles;
	}
	public int getResult() {
		return result;
	}
	public void setData(byte[] data, int offset) {
		// At least LEN_HEAD (16) bytes must remain after offset, though only 12 are read. On null
		// data, a negative offset or short input, the fields go back to their defaults: result 1
		// and both counts 0.
		if ((null == data) || (offset < 0) || (data.length - offset < LEN_HEAD)) {
			reset();
			return;			
		} else {
			// Each value is little-endian, so the bytes 0x01,0x00,0x00,0x00 give 1.
			result = (data[offset + 3] & 0xFF) << 24 | (data[offset + 2] & 0xFF) << 16
					| (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);		
			offset += 4;
			RemovedFiles = (data[offset + 3] & 0xFF) << 24 | (data[offset + 2] & 0xFF) << 16
					| (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);	
			offset += 4;
			RemovedDirs = (data[offset + 3] & 0xFF) << 24 | (data[offset + 2] & 0xFF) << 16
					| (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);	
		}
	}
	
}
