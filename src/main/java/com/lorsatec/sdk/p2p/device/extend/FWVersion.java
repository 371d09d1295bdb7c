/*
 * Wraps a firmware version as a byte array and orders two versions byte by byte. The factory
 * rejects null or empty input, so every instance holds at least one byte, which toString relies on
 * when it reads data[0]. The constructor can reverse the byte order first, and compareTo then
 * walks both arrays from index 0.
 */
package com.lorsatec.sdk.p2p.device.extend;

@SuppressWarnings("unused")
public class FWVersion
		implements Comparable<FWVersion>
{
	public static final int COMPARE_INCONSISTENT_FORMAT = 0;
	public static final int COMPARE_NEW = 1;
	public static final int COMPARE_OLD = 2;
	public static final int COMPARE_SAME = 0;

	private byte[] data;

	/**
	 * When reverse is true, swaps index j with length-1-j for each j below length/2, so {1,2,3}
	 * becomes {3,2,1} with the middle byte left in place.
	 */
	private FWVersion(boolean reverse, byte[] bytes)
	{
		this.data = bytes.clone();
		if (reverse)
		{
			int i = this.data.length / 2;
			for (int j = 0; ; j++)
			{
				if (j >= i) {
					return;
				}
				byte b = this.data[j];
				this.data[j] = this.data[(-1 + (this.data.length - j))];
				this.data[(-1 + (this.data.length - j))] = b;
			}
		}
	}

	public static FWVersion create(boolean reverse, byte[] bytes)
	{
		if ((bytes != null) && (bytes.length > 0)) {
			return new FWVersion(reverse, bytes);
		}
		return null;
	}

	public String toString()
	{
		String str1 = " data[" + String.valueOf(this.data[0]);
		for (int i = 1; ; i++)
		{
			if (i >= this.data.length)
			{
				String str2 = str1 + "]";
				return FWVersion.class.getName() + "@" + Integer.toHexString(hashCode()) + str2;
			}
			str1 = str1 + ", " + this.data[i];
		}
	}

	/**
	 * Equality here is the inherited equals. Arrays of different lengths give 0, the same value as
	 * a match. Bytes compare as signed values, so 0x90 (-112) ranks below 0x10.
	 */
	public int compareTo(FWVersion fwversion)
	{
		if (equals(fwversion)) {
			return COMPARE_SAME;
		}
		if (this.data.length != fwversion.data.length) {
			return COMPARE_SAME;
		}
		for (int i = 0; i < this.data.length; i++)
		{
			if (this.data[i] > fwversion.data[i]) {
				return COMPARE_NEW;
			}
			if (this.data[i] < fwversion.data[i]) {
				return COMPARE_OLD;
			}
		}
		return COMPARE_SAME;
	}
}
