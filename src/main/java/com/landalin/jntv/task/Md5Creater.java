/*
 * Streams a file through an MD5 digest in 8 KB chunks and returns the digest as lowercase hex, two
 * characters per byte.
 */
package com.landalin.jntv.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算文件的 MD5（小写十六进制），上传前交给服务器校验。
 */
public class Md5Creater {

	public String getMD5FromFile(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		// The stream is closed in finally, so a read error still releases the file.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// The mask turns the signed byte into 0–255. For example, byte -1 becomes "ff" and
			// byte 10 becomes "0a", so 16 digest bytes give 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
