/*
 * Static helpers for purchase hashes and for the language of report requests.
 */
package com.evnetor.mobile;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils {
	
	public static String genHash (String string) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			digest.update(string.getBytes("UTF-8"));
			// Signum 1 reads the digest as non-negative; base 32 output drops leading zeros, so
			// the length can vary.
			return new BigInteger(1, digest.digest()).toString(32);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// If hashing fails, the input with a fixed suffix is returned instead.
		return string + "adsadasw";
	}
	
	public static String getRequestLanguage () {
		// Any default language containing "ru" maps to "ru"; every other language, such as "de",
		// maps to "en".
		return Locale.getDefault().getLanguage().contains("ru") ? "ru" : "en";
	}
}
