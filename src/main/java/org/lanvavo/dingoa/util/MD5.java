/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package org.lanvavo.dingoa.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		String md5Str = "";
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes("UTF-8"));
			byte[] byteArray = messageDigest.digest();
			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < byteArray.length; i++) {
				// A byte below 0x10 gives a single hex digit, so a leading zero is added; e.g.
				// 0x0A becomes "0a", which keeps 16 bytes at 32 characters.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
			md5Str = md5StrBuff.toString();

		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
		}

		// Stays empty when the algorithm or the encoding is unavailable.
		return md5Str;
	}

}
