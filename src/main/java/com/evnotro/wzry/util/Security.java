package com.evnotro.wzry.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Contract: encrypt(data, key) = Base64 (standard alphabet, no line breaks) of data's UTF-8 bytes,
 * byte i XORed with key's UTF-8 byte i % key length. To undo: Base64-decode, XOR again with the
 * same key bytes, read as UTF-8. BoonDetailActivity sends "uid|account" with key "YOUR_TOKEN_KEY".
 */
public class Security {

	public static String encrypt(String data, String key) {
		Charset utf8 = Charset.forName("UTF-8");
		byte[] b = data.getBytes(utf8), k = key.getBytes(utf8);
		for (int i = 0; i < b.length; i++) {
			b[i] ^= k[i % k.length];
		}
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}
}
