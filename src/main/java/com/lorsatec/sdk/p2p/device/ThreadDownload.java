/*
 * Background writer that moves downloaded recording data from the device's FIFO into a temporary
 * file, then renames or deletes that file. run derives the file names from the playback UTC time
 * and pre-sizes the .tmp file. It then loops while the device is connected and either downloading
 * is active or the FIFO still holds chunks, appending each chunk and reporting progress for .mp4.
 * When the written byte count equals the expected size, it asks the device to stop the download on
 * a separate thread. Afterwards the channel status and completeness decide whether the temp file
 * gets its final name or is deleted; for .mp4, an end flag may also be sent.
 */
package com.lorsatec.sdk.p2p.device;

import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ThreadDownload extends Thread
{
	/**
	 * Device IDs starting with one of these prefixes always get ".mp4", whatever the model helper
	 * reports.
	 */
	private static final String[] OV_PREFIX_LIST = {"CO","DO"}; 
	private String TAG = ThreadDownload.class.getSimpleName();
	private SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss", Locale.US );
	private CountDownTimer mCountDownTimer;

	/**
	 * Volatile because stopThread writes these from another thread while run's loop reads them.
	 */
	private volatile boolean bDownloading				= false;
	private volatile boolean bStopRequested			= false;
	long			TOTAL_SIZE						= 0;															// 檔案大小

	long			videoCacheSize					= 0;
	String			utcName							= "";
	String			videoTemp						= "";
	String			videoName						= "";
	String			dev_id1							= "";
	long			m_playbackUTCTime				= 0;// 播放kit的UTC時間
	private ModelHelperSDK mModelHelperSDK = new ModelHelperSDK();
	private P2PDev mCurrentDevice;

	/**
	 * filesize is the expected byte count. When it is 0 or less, pre-sizing and .mp4 progress
	 * reports are skipped, and the rename decision for .mp4 is skipped too.
	 */
	public ThreadDownload( P2PDev p2pdev, String P2PConnectionID, ModelHelperSDK Intance, long playbackUTC,
			int filesize )
	{
		Log.d(TAG, "ThreadDownload:\n" +
				"  mCurrentDevice = " + p2pdev.hashCode() + "\n" +
				"  dev_id1 = " + P2PConnectionID + "\n" +
				"  m_playbackUTCTime = " + playbackUTC + "\n" +
				"  fileSize = " + filesize
		);

		mCurrentDevice = p2pdev;
		dev_id1 = P2PConnectionID;
		mModelHelperSDK = Intance;
		m_playbackUTCTime = playbackUTC;

		TOTAL_SIZE = filesize;
	}

	private String dateToString( long datetime, TimeZone destzone )
	{
		Log.d(TAG, "dateToString: ");
		Calendar cal = destzone == null ? Calendar.getInstance() : Calendar.getInstance( TimeZone.getDefault() );
		cal.setTimeInMillis( datetime );
		dateFormat.setTimeZone( TimeZone.getDefault() );
		return dateFormat.format( cal.getTime() );
	}

	/**
	 * true moves the temp file to videoName; false deletes it. Both names are resolved under
	 * getStoragePath.
	 */
	private void downloadVideoRenameOrDelete( boolean isRename )
	{
		Log.d(TAG, "downloadVideoRenameOrDelete: rename = " + isRename);
		if( isRename )
		{
			renameDownloadVideo( videoTemp, videoName );
		}
		else
		{
			boolean bRet = deleteDownloadVideo( videoTemp );
			Log.v( TAG, videoTemp + " Delete temporary file:" + bRet );
		}
	}

	private boolean isOVSeries()
	{
		Log.d(TAG, "isOVSeries: ");
		for (String tempPrefix : OV_PREFIX_LIST)
		{
			if (dev_id1.startsWith(tempPrefix))
			{
				return true;
			}
		}

		return false;
	}

	private void setDownloadTimeout()
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				mCountDownTimer = new CountDownTimer( 30000, 10000 )
				{
					@Override
					public void onTick( long millisUntilFinished )
					{
					}

					@Override
					public void onFinish()
					{

						new Thread( new Runnable()
						{
							@Override
							public void run()
							{
								if( isDownloading() )
								{
									Log.d( TAG, "setDownloadTimeout :" + ThreadDownload.this.hashCode() + " prepare to stop download" );
								}
							}
						} ).start();
					}
				}.start();
			}
		} );
	}

	private void updateReceivedDataStateforMP4()
	{
		Log.d(TAG, "updateReceivedDataStateforMP4: ");
		// Computed in long arithmetic before dividing. Example: 250000 received of 1000000 gives
		// 25000000 / 1000000 = 25 percent.
		if (getVideoSubName().equals(".mp4") && TOTAL_SIZE > 0)
		{
			Ex_IOCTRLPlayRecordResp progress = new Ex_IOCTRLPlayRecordResp(
					(int) Math.floor( videoCacheSize * 100 / TOTAL_SIZE ),
					(int) videoCacheSize );
			Log.d( TAG, "****received " + (int) Math.floor( videoCacheSize * 100 / TOTAL_SIZE ) + "%" );

			// Type 8 is the same type the end flag in run uses.
			mCurrentDevice.updateRecvIOCtrl( 8, progress.getByte() );
		}
	}

	public boolean deleteDownloadVideo( String shortVideoName )
	{
		Log.d(TAG, "deleteDownloadVideo: ");
		if( shortVideoName == null || shortVideoName.equals( "" ) )
			return false;

		java.io.File VideoFile = new java.io.File( getStoragePath(), shortVideoName );

		return VideoFile.delete();
	}

	public String getStoragePath()
	{
		Log.d(TAG, "getStoragePath: ");
		java.io.File f;
		// IDs with exactly three dash-separated parts go to a subfolder. For example, "A-123-B"
		// maps to record/HD-123, and any other ID maps to record.
		String[] dividedArray = dev_id1.split( "-" );
		if( dividedArray.length == 3 )
		{
			String nvrDir = "HD-" + dividedArray[1];
			f = new java.io.File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/record/" + nvrDir );
		}
		else
			f = new java.io.File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/record" );

		// The result of mkdir is not checked and it creates only the last directory level. run's
		// own mkdirs covers the .tmp file's parents when that file is new.
		if( !f.exists() )
		{
			try
			{
				f.mkdir();
			}
			catch( SecurityException e )
			{
			}
		}
		return f.getAbsoluteFile().toString() + "/";
	}

	public String getVideoName()
	{
		Log.d(TAG, "getVideoName: ");
		return videoName;
	}

	public String getVideoSubName()
	{
		Log.d(TAG, "getVideoSubName: ");
		if (isOVSeries())
		{
			return ".mp4";
		}
		else
		{
			return mModelHelperSDK.getVideoSubName();
		} 
	}

	public String getVideoTempName()
	{
		Log.d(TAG, "getVideoTempName: ");
		return videoTemp;
	}

	public boolean isDownloading()
	{
		return bDownloading;
	}

	public String parseVideoName( long utcTime )
	{
		Log.d(TAG, "parseVideoName: ");
		// Produces "video_" followed by a 14-digit yyyyMMddHHmmss timestamp.
		String str = "video_" + dateToString( utcTime, null );
		return str;
	}

	public boolean renameDownloadVideo( String src, String dst )
	{
		Log.d(TAG, "renameDownloadVideo: ");
		if( src == null || dst == null || src.equals( "" ) || dst.equals( "" ) )
			return false;

		java.io.File VideoFile = new java.io.File( getStoragePath(), src );

		java.io.File TargetFile = new java.io.File( getStoragePath(), dst );
		boolean bRet = VideoFile.renameTo( TargetFile );

		Log.v( "P2PDev", "rename " + src + " to " + dst + " Ok?" + bRet );

		return bRet;
	}

	@Override
	public void run()
	{
		// The temp and final names share this stem, so finishing is a rename within the same
		// folder.
		utcName = parseVideoName( m_playbackUTCTime );
		videoTemp = utcName + ".tmp";
		videoName = utcName + getVideoSubName();

		Log.i( TAG, this + ", " + utcName + " size:" + TOTAL_SIZE + " waiting 0.5s" );

		try
		{
			Thread.sleep( 500 );
		}
		catch( InterruptedException e )
		{
			e.printStackTrace();
		}

		RandomAccessFile fw = null;
		try
		{
			// Removes any earlier final file so the later rename does not collide with it. The
			// .tmp file is recreated by RandomAccessFile below.
			File tempFile = new File( getStoragePath() + videoName );
			if( tempFile.exists() )
				tempFile.delete();

			tempFile = new File( getStoragePath() + videoTemp );
			if( tempFile.exists() )
				tempFile.delete();
			else
			{
				tempFile.getParentFile().mkdirs();
				tempFile.createNewFile();
			}

			// "rws" mode writes content and metadata to storage synchronously on every write.
			fw = new RandomAccessFile( tempFile, "rws" );
			if( TOTAL_SIZE > 0 )
				fw.setLength( TOTAL_SIZE ); // 寫入0x00，用以讓磁碟空間配置與檔案長度同步

			fw.seek( 0 ); // 再回到檔案開頭去做備用

			Log.d( TAG, this + "**** START, [" + videoTemp + "] Created size=" + TOTAL_SIZE + " FIFO count=" + mCurrentDevice.getFifoFile().getNum() );
		}
		catch( FileNotFoundException e )
		{
			Log.e( TAG, this + ", " + videoTemp + " FileNoteFound:" + e.toString() );
		}
		catch( IOException e )
		{
			Log.e( TAG, this + ", " + videoTemp + " IOException:" + e.toString() );
		}

		// Rechecks bStopRequested, because stopThread may have run during setup and setting the
		// flag to true would otherwise override it.
		bDownloading = true;
		if( bStopRequested )
			bDownloading = false;

		// After a stop request the loop keeps going while the FIFO still has data, so queued
		// chunks are flushed. Losing the connection ends the loop at once.
		while( mCurrentDevice.isConnect() && ( bDownloading || !mCurrentDevice.getFifoFile().isEmpty() ) )
		{
			if( ( mCurrentDevice.getFifoFile().getNum() > 0 ) && m_playbackUTCTime != 0 )
			{
				byte[] videoData = mCurrentDevice.getFifoFile().removeHead();

				try
				{
					// If setup failed, fw is null; the resulting exception is caught below and the
					// loop continues.
					fw.write( videoData, 0, videoData.length );
					videoCacheSize = videoCacheSize + videoData.length;

					updateReceivedDataStateforMP4();

					// Requires an exact match, so a total that overshoots TOTAL_SIZE never
					// triggers the stop. The stop call runs on its own thread so this loop keeps
					// draining meanwhile.
					if( videoCacheSize == TOTAL_SIZE )
					{
						new Thread( new Runnable()
						{
							@Override
							public void run()
							{
								mCurrentDevice.manuel_stopDownload( false );
							}
						} ).start();
					}
					Log.e( TAG, "run: videoCacheSize = " + videoCacheSize + "  TOTAL_SIZE = " + TOTAL_SIZE + " complete ? " + (videoCacheSize == TOTAL_SIZE));
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					// Polls every 50 ms while no chunk can be taken.
					Thread.sleep( 50 );
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
		}
		try
		{
			if( fw != null )
				fw.close();
			Log.d( TAG, this + " Download complete FIFO receive " + mCurrentDevice.getFifoFile().getTotalReceiveByte() + " byte cache:" + videoCacheSize );
		}
		catch( IOException e )
		{
			Log.e( TAG, this + " close file " + videoTemp + " IOException:" + e.toString() );
		}
		// Only channel status 4, or status 3 for .mp4, leads to finishing. Any other status leaves
		// the .tmp file in place.
		if( mCurrentDevice.getAVChannelStatus() == 4
				|| ( getVideoSubName().equals( ".mp4" ) && mCurrentDevice.getAVChannelStatus() == 3 ) )
		{
			Log.d( TAG, this + "Check receive data, content size:" + TOTAL_SIZE + " total receive:" + mCurrentDevice.getFifoFile().getTotalReceiveByte() );

			if( getVideoSubName().equals( ".mp4" ) && TOTAL_SIZE > 0 )
			{
				// Renames only when every expected byte arrived. For example, 999000 of 1000000
				// bytes deletes the temp file.
				downloadVideoRenameOrDelete( videoCacheSize == TOTAL_SIZE );

				if( mCurrentDevice.getAVChannelStatus() == 4 )
				{
					// 12-byte payload with only the first byte set: 0x14 when the download is
					// complete, 0x15 otherwise.
					byte[] endflag = new byte[12];
					Arrays.fill( endflag, (byte) 0 );

					if( videoCacheSize == TOTAL_SIZE )
					{
						endflag[0] = 0x14;
					}
					else
					{
						endflag[0] = 0x15;
					}
					mCurrentDevice.updateRecvIOCtrl( 8, endflag );
				}
			}
			else
			{
				// For formats other than .mp4, completeness comes from the device's
				// checkIfDownloadEnd rather than a byte count.
				Log.d(TAG, "***run: checkIfDownloadEnd = " + mCurrentDevice.checkIfDownloadEnd());
				downloadVideoRenameOrDelete( mCurrentDevice.checkIfDownloadEnd() );
			}
		}
		Log.d( TAG, this + " exit." );
	}

	/**
	 * Blocks until run returns, through join. It must not be called from the download thread
	 * itself, because join would then wait on its own thread forever.
	 */
	public void stopThread()
	{
		Log.d(TAG, "stopThread: " + this + " @ " + dev_id1);
		bStopRequested = true;
		bDownloading = false;
		try
		{
			if( this.isAlive() )
				try
				{
					this.join();
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
				}
		}
		catch( NullPointerException npe )
		{
		}
	}

	@Override
	public String toString()
	{
		return ThreadDownload.class.getSimpleName() + "@" + Integer.toHexString( this.hashCode() );
	}
}
