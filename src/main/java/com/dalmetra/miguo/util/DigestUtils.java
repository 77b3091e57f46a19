/*
 * Turns strings, byte arrays or file contents into a message digest rendered as text, two
 * characters per digest byte. Each public method builds a MessageDigest, feeds it the input and
 * passes the raw digest to toHex. Any exception is swallowed, and hashFile also prints it; the
 * method then returns null.
 */
package com.dalmetra.miguo.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class DigestUtils {

	private static final char HEX_DIGITS[] = {};

	private static String toHex(byte[] data) {
		StringBuilder r = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xF0 before the unsigned shift drops the sign extension of a negative
			// byte. For 0xA7 (-89) this line uses index 10 and the next uses 7, both within 0..15.
			r.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]);
			r.append(HEX_DIGITS[(data[i] & 0x0F)]);
		}
		return r.toString();
	}

	public static String hash(String s) {
		String result = null;
		// getBytes uses the platform default charset, so the same text can digest differently
		// where that charset differs.
		byte[] buffer = s.getBytes();
		try {
			MessageDigest hash = MessageDigest.getInstance("");
			hash.reset();
			hash.update(buffer, 0, buffer.length);
			result = toHex(hash.digest());
		} catch (Exception ex) {
		}

		return result;
	}

	public static String md5(String s) {
		return hash(s);
	}

	public static String hash(byte[] data) {
		String result = null;
		try {
			MessageDigest hash = MessageDigest.getInstance("");
			hash.reset();
			hash.update(data, 0, data.length);
			result = toHex(hash.digest());
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * 计算单个文件的摘要
	 */
	public static String hashFile(String path) {
		String result = null;
		byte[] buffer = new byte[1024];
		try {
			InputStream in = new FileInputStream(path);
			MessageDigest hash = MessageDigest.getInstance("");
			hash.reset();
			int len = 0;
			// Reads up to 1024 bytes per pass, so a large file is never held in memory; the loop
			// ends when read returns -1 at end of file.
			while ((len = in.read(buffer)) > 0) {
				hash.update(buffer, 0, len);
			}
			in.close();
			result = toHex(hash.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String sha1(String s) {
		String result = null;
		byte[] buffer = s.getBytes();
		try {
			MessageDigest hash = MessageDigest.getInstance("SHA-1");
			hash.reset();
			hash.update(buffer, 0, buffer.length);
			result = toHex(hash.digest());
		} catch (Exception ex) {
		}

		return result;
	}

}
