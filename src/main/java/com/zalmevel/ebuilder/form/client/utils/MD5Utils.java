/*
 * Computes the lowercase hex MD5 digest of a string and builds current-time strings: a
 * second-precision date-time and a compact 14-digit stamp made from it, plus the minute span
 * between two such stamps.
 */
package com.zalmevel.ebuilder.form.client.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

public class MD5Utils {

	public static String getMD5Str(String md5Source) {
		byte[] secretBytes = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently on JVMs with different default encodings.
			md.update(md5Source.getBytes());
			// 获得密文
			secretBytes = md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("没有md5这个算法！");
		}
		Formatter formatter = new Formatter();
		// 16进制
		for (byte secretByte : secretBytes) {
			// Each of the 16 digest bytes becomes two hex digits, so the result is always 32
			// characters.
			formatter.format("%02x", secretByte);
		}
		return formatter.toString();
	}
	

	/**
	 * 返回yyyyMMddHHmmss格式的14位时间戳
	 * @return 时间戳
	 */
	public static String getTimestamp(){		
		 String curDateTime = getCurDateTime();
		 String curTimeStamp = curDateTime.replace("-", "").replace(":", "").replace(" ", "");
	     return curTimeStamp;
	}
	
	public static String getCurDateTime() {
	    String rurDateTime = new Timestamp( System.currentTimeMillis() ).toString().substring( 0, 19 );
	    return rurDateTime;    
    }
	
	public static long getDisMinute(String datebegin,String dateEnd){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		long minute =0;
		try {
			Date date1 = sdf.parse(datebegin);
			Date date2 = sdf.parse(dateEnd);
			// Truncating division and then +1 counts started minutes: 10:00:00 to 10:02:30 is
			// 150000 ms, which gives 2 and then 3; equal stamps give 1.
			minute = ((date2.getTime()-date1.getTime())/(60*1000))+1;
		}catch(Exception e){
			// 解析失败时返回0
		}
		return minute;		
	}
}
