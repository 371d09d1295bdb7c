/*
 * Sets the capabilities of one device model by overriding the ModelTypeGM8126RVDP answers. It
 * reports profile setting, next melody track and outdoor bell as supported, and names recorded
 * video with an .avi suffix. Video quality and object detect modes are each kept in a small
 * private byte table. For each table, one method maps a selection index to its byte and another
 * maps a byte back to its index. Because the table entries are distinct, each lookup undoes the
 * other.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelGMAPP_3D extends ModelTypeGM8126RVDP
{
	/**
	 * Quality bytes in selection order, where index 0 is also the fallback: selection 3 maps to
	 * byte 5, and byte 6 maps back to selection 2.
	 */
	private byte[]					bytesSupportVideoQualityValue		= new byte[] {2, 4, 6, 5};

	private byte[] bytesSupportObjectDetectModes = new byte[] { 0, 1 };

	@Override
	public boolean isSupportProfileSetting()
	{
		return true;
	}

	@Override
	public int getSupportVideoQualityModes()
	{
		// This fixed count bounds the index check in getSupportVideoQualityByte, so it has to stay
		// equal to the four entries of bytesSupportVideoQualityValue.
		return 4;
	}

	@Override
	public byte getSupportVideoQualityByte(int intQualityMode)
	{
		// Out-of-range selections fall back to the first quality value
		if (intQualityMode < 0 || intQualityMode >= getSupportVideoQualityModes())
		{
			return bytesSupportVideoQualityValue[0];
		}
		// With selection 2, the range check passes and byte 6 is returned.
		return bytesSupportVideoQualityValue[intQualityMode];
	}

	@Override
	public int getSupportVideoQualitySelection(byte byteSubVal)
	{
		// Linear search that returns -1 when the byte is not in the table; for example byte 4
		// gives 1 and byte 3 gives -1.
		for (int i = 0; i < bytesSupportVideoQualityValue.length; i++)
		{
			if (byteSubVal == bytesSupportVideoQualityValue[i])
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isSupportTimeStamp()
	{
		return false;
	}

	@Override
	public boolean isSupportNextMelodyTrack()
	{
		return true;
	}

	@Override
	public boolean isSupportMotionMask()
	{
		return false;
	}

	@Override
	public boolean isSupportObjectDetectModes()
	{
		// The mode table and its lookups below still answer while this flag is false;
		// ModelGMAPP_3F turns the flag on and reuses them unchanged.
		return false;
	}

	@Override
	public int getSupportObjectDetectModes()
	{
		// Counts the table instead of using a fixed number, so the bounds check below always
		// matches the table's two entries.
		return bytesSupportObjectDetectModes.length;
	}

	@Override
	public byte getSupportObjectDetectModeByte(int intObjectDetectMode)
	{
		// Out-of-range selections fall back to the first detect mode
		if (intObjectDetectMode < 0 || intObjectDetectMode >= getSupportObjectDetectModes())
		{
			return bytesSupportObjectDetectModes[0];
		}
		return bytesSupportObjectDetectModes[intObjectDetectMode];
	}

	@Override
	public int getSupportObjectDetectModeSelection(byte byteObjectDetectMode)
	{
		// Returns -1 for any byte outside the table, so byte 0 gives 0, byte 1 gives 1, and byte 2
		// gives -1.
		for (int i = 0; i < bytesSupportObjectDetectModes.length; i++)
		{
			if (byteObjectDetectMode == bytesSupportObjectDetectModes[i])
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isSupportSwMotionDetect()
	{
		return false;
	}

	@Override
	public boolean isSupportDoorbellSpeakerVolume()
	{
		return false;
	}

	@Override
	public boolean isSupportSensitivitySetting()
	{
		return false;
	}

	@Override
	public boolean isSupportOutdoorBellEnable()
	{
		return true;
	}

	@Override
	public String getVideoSubName()
	{
		return ".avi";
	}
}
