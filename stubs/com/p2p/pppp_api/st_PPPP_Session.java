/*
 * Stand-in for the P2P transport library's session info (see PPPP_APIs): filled by PPPP_Check.
 */
package com.p2p.pppp_api;

public class st_PPPP_Session {
	/** 0: direct (P2P) link, 1: relayed. */
	int bMode = 0;

	public int getMode() {
		return bMode;
	}
}
