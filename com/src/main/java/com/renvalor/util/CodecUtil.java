/*
 * Offers text and password helpers: a Base64 check and decode, an MD5 hex digest, and salted
 * PBKDF2-HMAC-SHA256 password hashing. The stored hash carries its own salt, so checkPasswordHash
 * needs only the password and that stored string.
 */
package com.renvalor.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class CodecUtil {

	private static final String PASSWORD_HASH = "pbkdf2$";

	public static boolean isBase64(String text) {
		try {
			Base64.getDecoder().decode(text);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static String base64Decode(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}

	/** The MD5 digest of the text as 32 lower-case hex digits. */
	public static String md5Hex(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// Signum 1 makes the BigInteger read the digest as positive, and %032x pads with leading
		// zeros so the result always has 32 characters.
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** A salted PBKDF2 digest of the password, stored as pbkdf2$<salt>$<digest> in Base64. */
	public static String passwordHash(String password) throws GeneralSecurityException {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		// A fresh 16-byte salt on each call means the same password hashes to a different string
		// every time, so stored values can only be compared through checkPasswordHash.
		return PASSWORD_HASH + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(pbkdf2(password, salt));
	}

	public static boolean isPasswordHash(String stored) {
		return stored.startsWith(PASSWORD_HASH);
	}

	public static boolean checkPasswordHash(String password, String stored) throws GeneralSecurityException {
		String[] parts = stored.split("\\$");
		// The value is expected in passwordHash's layout, where splitting on $ gives ["pbkdf2",
		// salt, digest], so parts[1] is the salt and parts[2] the digest; isEqual compares every
		// byte rather than stopping at the first difference.
		return MessageDigest.isEqual(Base64.getDecoder().decode(parts[2]), pbkdf2(password, Base64.getDecoder().decode(parts[1])));
	}

	private static byte[] pbkdf2(String password, byte[] salt) throws GeneralSecurityException {
		// 600000 iterations and a 256-bit key give a 32-byte digest, and changing either one makes
		// every stored hash fail to verify.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 600000, 256);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
	}
}
