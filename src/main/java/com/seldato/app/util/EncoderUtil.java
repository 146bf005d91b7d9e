/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex.
 */
package com.seldato.app.util;

import java.security.MessageDigest;

/**
 * 
 * 描述：编码工具
 */
public class EncoderUtil {

	/**
	 * MD5, 32 位小写十六进制; 输入为 null 时按空串计算
	 */
	public static String encodeByMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff mask makes byte -1 print as "ff" rather than a sign-extended value,
				// and %02x pads to two digits, so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
