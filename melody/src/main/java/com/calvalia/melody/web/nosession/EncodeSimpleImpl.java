/*
 * setKey must run before encode or decode, because the private cipher helper reads the key field.
 * Each encoded string is laid out as a fresh random 12-byte IV followed by the GCM ciphertext with
 * its 128-bit tag, and decode splits that same layout back apart. The SecureRandom is static and
 * shared by every instance.
 */
package com.calvalia.melody.web.nosession;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.SerializationException;
import org.apache.commons.lang.SerializationUtils;

/**
 * 加密编码: serializes the value, encrypts it with AES/GCM under the key set on the bean and gives
 * URL-safe Base64. Bad text, another key or a changed value fail with SerializationException.
 */
public class EncodeSimpleImpl implements Encode {
	/**
	 * Twelve bytes is the IV size GCM is built around.
	 */
	private static final int IV_LENGTH = 12;
	private static final SecureRandom random = new SecureRandom();
	private SecretKeySpec key;

	/**
	 * Any text; its SHA-256 digest is the AES key.
	 */
	public void setKey(String key) throws GeneralSecurityException {
		// SHA-256 always yields 32 bytes, so any text, short or long, becomes a 256-bit AES key.
		this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
	}

	public String encode(Object obj) throws SerializationException {
		byte[] iv = new byte[IV_LENGTH];
		// Each call draws a new IV, because GCM must never use one IV twice under the same key.
		random.nextBytes(iv);
		try {
			// obj must be Serializable; otherwise the cast throws ClassCastException, which this
			// method does not wrap.
			byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(SerializationUtils.serialize((Serializable) obj));
			// For example, 100 serialized bytes encrypt to 116 bytes (data plus the 16-byte tag),
			// and the IV makes 128 bytes before Base64.
			return Base64.getUrlEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + data.length).put(iv).put(data).array());
		} catch (GeneralSecurityException e) {
			throw new SerializationException(e);
		}
	}

	public Object decode(String value) throws SerializationException {
		try {
			// Text that is not valid URL-safe Base64 throws IllegalArgumentException here, which
			// the second catch wraps.
			byte[] bytes = Base64.getUrlDecoder().decode(value);
			// Input shorter than 12 bytes gets a zero-padded IV here, and then a negative length
			// at doFinal, which Cipher rejects with IllegalArgumentException.
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(bytes, IV_LENGTH));
			return SerializationUtils.deserialize(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH));
		} catch (GeneralSecurityException e) {
			throw new SerializationException(e);
		} catch (IllegalArgumentException e) {
			throw new SerializationException(e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// 128 is the GCM tag length in bits, and it must match on both encrypt and decrypt.
		cipher.init(mode, key, new GCMParameterSpec(128, iv));
		return cipher;
	}
}
