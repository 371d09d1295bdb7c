/*
 * Thread-synchronized queue of byte chunks that tracks three counts alongside the list. The counts
 * are the bytes still queued, the number of chunks still queued, and a cumulative received total.
 * addLast raises all three, while removeHead and removeRemainCount lower only the first two.
 * removeAll clears the list and all three counts.
 */
package com.lorsatec.sdk.p2p.device;

import java.util.LinkedList;

public class FIFO
{
	public final static int	MIN_BUFFER_FRAME_NUM	= 10;
	public final static int	MAXSIZE_CONTAIN			= 1024 * 512;

	public int getMinBufNum_20per()
	{
		// With MIN_BUFFER_FRAME_NUM = 10 this gives 2. The method below computes 10 * 4 = 40, then
		// 40 / 5 = 8.
		return ( MIN_BUFFER_FRAME_NUM / 5 );
	}

	public int getMinBufNum_80per()
	{
		return ( MIN_BUFFER_FRAME_NUM * 4 / 5 );
	}

	LinkedList<byte[]>	listData				= new LinkedList<byte[]>();

	public FIFO()
	{
		super();
	}

	int		bytSize			= 0;													// 單位是Byte

	int		nNum			= 0;													// 個數

	private int		totalReceiveSize	= 0;

	int				nSIOType				= 0;

	public synchronized void addLast( int nDeviceType, byte[] item, int size )
	{
		nSIOType = nDeviceType;
		bytSize += size;

		totalReceiveSize += size;
		nNum++;

		// Only the first size bytes are copied, so the caller may reuse item afterwards. item must
		// hold at least size bytes.
		byte[] local = new byte[size];
		System.arraycopy( item, 0, local, 0, size );
		listData.addLast( local );
	}

	public synchronized byte[] getHead()
	{
		if( listData.isEmpty() )
		{
			return null;
		}
		return listData.getFirst();
	}

	public synchronized int getNum()
	{
		return nNum;
	}

	public int getSize()
	{
		return bytSize;
	}

	public synchronized int getTotalReceiveByte()
	{
		return totalReceiveSize;
	}

	public synchronized boolean isEmpty()
	{
		return listData.isEmpty();
	}

	public synchronized void removeAll()
	{
		if( !listData.isEmpty() )
			listData.clear();

		bytSize = 0;
		nNum = 0;
		totalReceiveSize = 0;
	}

	public synchronized byte[] removeHead()
	{
		if( listData.isEmpty() )
		{
			return null;
		}
		byte[] b = listData.removeFirst();

		bytSize -= b.length;

		nNum--;

		return b;
	}

	public synchronized void removeRemainCount( int remain )
	{
		while( nNum > remain )
		{
			byte[] b = listData.removeFirst();
			bytSize -= b.length;
			nNum--;
		}
	}
}
