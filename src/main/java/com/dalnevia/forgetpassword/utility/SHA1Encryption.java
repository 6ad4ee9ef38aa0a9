package com.dalnevia.forgetpassword.utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/* It is the utility for hashing the passcode before it is stored or compared */

public class SHA1Encryption {

	//Returns the SHA-1 of the text as lower-case hex
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		return toHex(md.digest(text.getBytes("UTF-8")));
	}

	static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
