/*
 * Decodes a fixed 32-byte device-status reply into login and activity flags, CPU and IO usage,
 * memory used and free, SD card counters and two IPv4 addresses. setData walks a running offset
 * from start_index, reading single bytes and little-endian 16- and 32-bit values in wire order.
 * The buffer constructor parses at once, while the no-argument constructor only clears the fields
 * through reset. Getters hand the parsed values out, with the two 4-byte address arrays rendered
 * as dotted text by ipToString.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLGetOnetDevInfoResp {
	public final static int LEN_HEAD = 32;
	
	int user_login = 0;		//unsigned char 0:no login/+1:login
    int user_active = 0;	//unsigned char (reserve) user activate
    byte[] user_reserve = new byte[6];//unsigned char user_reserve[6];
	    
	int device_CPU_used = 0;//unsigned char device_cpu_ust_precent;
    int device_IO_used  = 0;//unsigned char device_io_ust_precent;
    int device_mem_used = 0;//unsigned short device_mem_use_kilo_bytes;
    int device_mem_free = 0;//unsigned short device_mem_free_kilo_bytes;
	byte[] device_reserve= new byte[2];	//unsigned char device_reserve[2];

    int SD_file_count	  = 0;	//unsigned short SD_file_count;
    int SD_overwrite_count= 0;	//unsigned short SD_overwrite_count;
    int SD_reserve		  = 0;	//unsigned long  SD_reserve;
	    
    byte[] net_lanIP = new byte[4];
    byte[] net_wanIP = new byte[4];

	public Ex_IOCTRLGetOnetDevInfoResp(byte[] buf,int start_index)
	{
		setData(buf,start_index);
	}
	
	/**
	 * Cuts the array at the first zero byte and decodes the rest with the platform default
	 * charset; an empty array or a leading zero gives "".
	 */
	public static String bytesToString(byte[] b) {
		int i;
		for(i=0;i<b.length;i++) {
			if(b[i]==0x00) {
					break;
			}
		}
		if(i==0) {
			return "";
		}
		return new String(b, 0, i);
	}
	
	public static String ipToString(byte[] ip) {
		String str = "";
		for(int i=0;i<ip.length;i++) {
			int tmp = ip[i]&0xff;
			if(i<ip.length-1) {
				str += tmp+".";
			}else {
				str += tmp;
			}
		}
		return str;
	}

	private void reset() {
		user_login = 0;
	    user_active = 0;
	    Arrays.fill(user_reserve, (byte)0);
	    Arrays.fill(device_reserve, (byte)0);
	    SD_file_count = 0;
	    SD_overwrite_count = 0;
	    SD_reserve = 0;
	    Arrays.fill(net_lanIP, (byte)0);
	    Arrays.fill(net_wanIP, (byte)0);
	}
	
	public String getNetLanIP() {
		return ipToString(net_lanIP);
	}
	
	public String getNetWanIP() {
		return ipToString(net_wanIP);
	}

	public int getSD_file_count() {
		return SD_file_count;
	}

	public int getSD_overwrite_count() {
		return SD_overwrite_count;
	}

	public int getUser_active() {
		return user_active;
	}

	public int getUser_login() {
		return user_login;
	}

	/**
	 * Wire layout from start_index: 0 login, 1 active, 2-7 user reserve, 8 CPU, 9 IO, 10-11 memory
	 * used, 12-13 memory free, 14-15 device reserve, 16-17 file count, 18-19 overwrite count,
	 * 20-23 SD reserve, 24-27 LAN IP, 28-31 WAN IP.
	 */
	public void setData(byte[] buf, int start_index) {
		// A null buffer or one shorter than 32 bytes clears the fields instead of being parsed.
		if (buf == null || buf.length < LEN_HEAD) {
			reset();
			return;
		}

		int offset = start_index;
		user_login = buf[offset];
		offset += 1;
		user_active = buf[offset];
		offset += 1;
		
		System.arraycopy(buf, offset, user_reserve, 0, user_reserve.length);
		offset += user_reserve.length;
		
		device_CPU_used = buf[offset];
		offset += 1;
		device_IO_used = buf[offset];
		offset += 1;
		
		// Low byte comes first, e.g. bytes 0x10, 0x02 give 0x0210 = 528.
		device_mem_used = ((buf[offset+1]&0xff)<<8)|(buf[offset]&0xff);
		offset += 2;
		device_mem_free = ((buf[offset+1]&0xff)<<8)|(buf[offset]&0xff);
		offset += 2;
		
		System.arraycopy(buf, offset, device_reserve, 0, device_reserve.length);
		offset += device_reserve.length;
		
		SD_file_count = ((buf[offset+1]&0xff)<<8)|(buf[offset]&0xff);
		offset += 2;
		SD_overwrite_count = ((buf[offset+1]&0xff)<<8)|(buf[offset]&0xff);
		offset += 2;
		// Four bytes, low first, into a 32-bit int; a set top bit makes the result negative.
		SD_reserve = ((buf[offset+3]&0xff)<<24)|((buf[offset+2]&0xff)<<16)
				+((buf[offset+1]&0xff)<<8)+(buf[offset]&0xff);
		offset += 4;
		
		System.arraycopy(buf, offset, net_lanIP, 0, 4);
		offset += 4;
		System.arraycopy(buf, offset, net_wanIP, 0, 4);
	}

	public Ex_IOCTRLGetOnetDevInfoResp() {
		reset();
	}
}
