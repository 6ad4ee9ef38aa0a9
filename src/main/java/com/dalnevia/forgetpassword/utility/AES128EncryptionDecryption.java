package com.dalnevia.forgetpassword.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/* It is the utility for encrypting the stored passwords with a key made from the passcode */

public class AES128EncryptionDecryption {

	// ECB keeps the encryption deterministic: the same key and text always give the same stored value
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	//Turns the stored passcode hash into a 128-bit AES key, held as hex
	public static String keyGenerator(String code) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		return SHA1Encryption.toHex(Arrays.copyOf(md.digest(code.getBytes("UTF-8")), 16));
	}

	//Encrypts the text; the result is Base64 so that it fits a TEXT column
	public static String encrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	//Decrypts a value made by encrypt with the same key
	public static String decrypt(String key, String stored) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
		return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
	}

	//Encrypts a screen's draft under the key of the stored passcode hash; null if that fails
	public static String encryptDraft(String code, String text) {
		try {
			return encrypt(keyGenerator(code), text);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//Reads back a draft made by encryptDraft; null when there is none or it can't be decrypted
	public static String decryptDraft(String code, String stored) {
		if (stored == null) {
			return null;
		}
		try {
			return decrypt(keyGenerator(code), stored);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SecretKeySpec secretKey(String key) {
		byte[] bytes = new byte[key.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
		}
		return new SecretKeySpec(bytes, "AES");
	}
}
