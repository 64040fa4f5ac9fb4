/*
 * Static helpers that turn a string into an MD5 hex digest or into Base64 and back, always through
 * UTF-8 bytes. Base64 decoding returns an empty string for malformed input.
 */
package com.zenlenix;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5 与 base64 编码（协议用）
 */
public class Jiami {

	// md5，小写16进制
	public static String md5(String str){
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff keeps each byte unsigned, and %02x pads it to two digits. So -1
			// gives "ff" and 5 gives "05", and the digest is always 32 characters.
			for(byte b : bytes)sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}catch(NoSuchAlgorithmException e){
			throw new IllegalStateException(e);
		}
	}
	public static String base64encode(String str){
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
	// 解码失败返回空
	public static String base64decode(String str){
		if(str==null)return "";
		try{
			return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
		}catch(IllegalArgumentException e){
			return "";
		}
	}
}
