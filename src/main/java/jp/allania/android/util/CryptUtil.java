/*
 * Encrypts short strings with a key derived from a text seed and packs the IV and cipher text into
 * one Base64 string. decrypt reverses each step: it decodes the Base64, splits off the first 16
 * bytes as the IV, and decrypts the rest with the same derived key.
 */
package jp.allania.android.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文字列の暗号化・復号化を行うクラス
 * 
 * AES/CBC with a 256-bit key taken from the SHA-256 of the seed. The random IV is put in front of
 * the cipher text and the whole is returned as Base64 text, so it can be kept in
 * SharedPreferences.
 */
public class CryptUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * AES uses a 16-byte block, and CBC needs an IV of exactly that length.
	 */
	private static final int IV_LENGTH = 16;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private CryptUtil() {
	}

	/**
	 * 暗号化
	 * 
	 * @param seed
	 *            鍵の元になる文字列
	 * @param cleartext
	 *            平文
	 * @return Base64(IV + 暗号文)
	 */
	public static String encrypt(String seed, String cleartext) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV per call makes the same cleartext encrypt to a different string each
		// time, so two outputs cannot be compared for equality.
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes(UTF8));

		// Bytes 0 to 15 hold the IV and the rest is cipher text; for example, a 5-byte cleartext
		// pads to 16 bytes, giving 32 bytes and 44 Base64 characters.
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	/**
	 * 復号化
	 * 
	 * @param seed
	 *            暗号化時と同じ鍵の元になる文字列
	 * @param encrypted
	 *            encryptの戻り値
	 * @return 平文
	 * @throws GeneralSecurityException
	 *             鍵が違う、または暗号文が壊れている場合 (bad Base64 throws IllegalArgumentException)
	 */
	public static String decrypt(String seed, String encrypted) throws GeneralSecurityException {
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		// A valid value holds the IV plus at least one 16-byte block, so 16 bytes or fewer cannot
		// be decrypted.
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("invalid encrypted text");
		}

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new IvParameterSpec(data, 0, IV_LENGTH));
		// A wrong seed or damaged text usually fails the padding check with BadPaddingException,
		// which is a GeneralSecurityException.
		byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(decrypted, UTF8);
	}

	/**
	 * シードから鍵を生成する（同じシードからは常に同じ鍵）
	 */
	private static SecretKeySpec getKey(String seed) throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// SHA-256 yields 32 bytes, so the key is 256-bit whatever the seed length.
		return new SecretKeySpec(digest.digest(seed.getBytes(UTF8)), "AES");
	}
}
