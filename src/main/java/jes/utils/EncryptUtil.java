package jes.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of settings such as database passwords: AES-GCM with a built-in key,
 * written as Base64 text of the random nonce followed by the sealed text.
 */
public final class EncryptUtil {
	private static final SecretKeySpec KEY = new SecretKeySpec("jes.utils.crypt!".getBytes(StandardCharsets.US_ASCII), "AES");
	private static final int NONCE = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	private EncryptUtil() {
	}

	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] nonce = new byte[NONCE];
			RANDOM.nextBytes(nonce);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, nonce));
			byte[] sealed = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// Layout is 12 nonce bytes followed by the ciphertext with its 16-byte GCM tag, all in
			// one Base64 string. A fresh nonce on every call makes equal texts encrypt
			// differently.
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(NONCE + sealed.length).put(nonce).put(sealed).array());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text, or null when the text was not made by {@link #encrypt}. */
	public static String decrypt(String text) {
		try {
			byte[] all = Base64.getDecoder().decode(text.trim());
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			// Every failure returns null, and callers read null as "not encrypted". That includes
			// null input, bad Base64, input shorter than the nonce and a failed tag check.
			c.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, all, 0, NONCE));
			return new String(c.doFinal(all, NONCE, all.length - NONCE), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
