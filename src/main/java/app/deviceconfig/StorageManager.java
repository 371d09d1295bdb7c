package app.deviceconfig;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLZenreLinDeviceInfoResp;

/**
 * The device info reply of an OV-series camera, kept as its settings: the parsed info, with the
 * ring music and relay values replaced by later replies, and the free space of its card.
 */
public class StorageManager extends Ex_IOCTRLZenreLinDeviceInfoResp {
	private int[] relay = null;
	private int ringTrack = -1;
	private int ringVolume = -1;

	public StorageManager(byte[] data) {
		setData(data, 0);
	}

	/** Free space of the card in MB; 0 without a card. */
	public long getAvailableSpace() {
		return getFree();
	}

	public void setRingMusic(int track, int volume) {
		ringTrack = track;
		ringVolume = volume;
	}

	/** Bit n of the mask switches relay n+1 on. */
	public void setRelayButtonMask(int mask) {
		setRelayButtonMask(mask & 1, (mask >> 1) & 1, (mask >> 2) & 1);
	}

	public void setRelayButtonMask(int relay1, int relay2, int relay3) {
		relay = new int[] { relay1, relay2, relay3 };
	}

	@Override
	public int getDoorBellTrack() {
		return ringTrack < 0 ? super.getDoorBellTrack() : ringTrack;
	}

	@Override
	public int getDoorBellVolume() {
		return ringVolume < 0 ? super.getDoorBellVolume() : ringVolume;
	}

	@Override
	public int getRelayTrigger(int index) {
		return relay == null || index >= relay.length ? super.getRelayTrigger(index) : relay[index];
	}
}
